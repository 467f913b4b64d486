package uts.sdk.modules.msFileUpload;

public final class R {

  private R() {
  }

}
