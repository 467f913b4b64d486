package uts.sdk.modules.msCamera;

public final class R {
    private R() {}
}
