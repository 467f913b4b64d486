package com.TelsaVan.telsavanAIClient.ms_native_call;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int flip = 2131165366;
        public static int guanbi = 2131165367;
        public static int icon_camera_a = 2131165375;
        public static int icon_camera_off = 2131165376;
        public static int icon_camera_on = 2131165377;
        public static int rounded_rectangle = 2131165400;
        public static int sanguang = 2131165401;
        public static int shutter = 2131165405;
    }
    public static final class id {
        private id() {}
        public static int albumButton = 2131230789;
        public static int bottomButtonContainer = 2131230800;
        public static int btnCapture = 2131230802;
        public static int confirmLayout = 2131230831;
        public static int flashAutoBtn = 2131230901;
        public static int flashOffBtn = 2131230902;
        public static int flashOnBtn = 2131230903;
        public static int flip = 2131230904;
        public static int imagePreview = 2131230925;
        public static int iv_back = 2131230936;
        public static int textView1 = 2131231066;
        public static int textView2 = 2131231067;
        public static int textureView = 2131231071;
        public static int topButtonContainer = 2131231078;
    }
    public static final class layout {
        private layout() {}
        public static int camerapreview_activity = 2131427358;
        public static int takephototoanswerquestion_activity = 2131427420;
    }
    public static final class string {
        private string() {}
        public static int frontForFlashTips = 2131624271;
        public static int tkphoto_1 = 2131624278;
        public static int tkphoto_2 = 2131624279;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 2131689480;
    }
}
