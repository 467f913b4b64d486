package uts.sdk.modules.msCrypto;

public final class R {
    private R() {}
}
