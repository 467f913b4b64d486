package uts.sdk.modules.msFileManager;

public final class R {
  private R() {}
}
