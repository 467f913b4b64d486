package uts.sdk.modules.msShare;

public final class R {
  private R() {}
}
