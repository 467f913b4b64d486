package com.TelsaVan.telsavanAIClient;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.TelsaVan.telsavanAIClient";
    public static final String BUILD_TYPE = "release";
    public static final String OAK = "YOUR_OAK_PLACEHOLDER";
    public static final String UTSVersion = "30463245303431";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.3.0";
    public static final boolean DEBUG = false;
}
