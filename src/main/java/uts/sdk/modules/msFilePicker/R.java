package uts.sdk.modules.msFilePicker;

public final class R {
  private R() {}
}
