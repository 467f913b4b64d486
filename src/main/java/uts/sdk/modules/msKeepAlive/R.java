package uts.sdk.modules.msKeepAlive;

public final class R {
  private R() {
  }
}
