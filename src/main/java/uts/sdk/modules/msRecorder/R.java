package uts.sdk.modules.msRecorder;

public final class R {
  private R() {}
}
