package uts.sdk.modules.msRecordMonitor;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int recording_notification_content = 2131624273;
        public static int recording_notification_tip = 2131624274;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131820546;
    }
}
