package com.taldavio.tv;

public final class R {
    private R() {}

    public static final class font {
        private font() {}
        public static int figtree_regular  = 2131296259;
        public static int figtree_medium   = 2131296258;
        public static int figtree_semibold = 2131296260;
        public static int figtree_bold     = 2131296256;
        public static int figtree_extrabold = 2131296257;
    }

    public static final class drawable {
        public static int tv_pair_bg     = 2131231031;
        public static int tv_ready_bg    = 2131231033;
        public static int tv_wave        = 2131231034;
        public static int tv_qr_logo     = 2131231032;
        public static int tv_logo        = 2131231030;
        public static int tv_banner      = 2131231029;

        private drawable() {}
    }

    public static final class mipmap {
        public static int tv_icon        = 2131689472;

        private mipmap() {}
    }

    public static final class string {
        public static int tv_format = 2131820862;
        public static int tv_format_fit = 2131820864;
        public static int tv_format_fill = 2131820863;

        public static int tv_none = 2131820869;
        public static int tv_settings = 2131820875;
        public static int tv_audio = 2131820857;
            public static int tv_off = 2131820870;
            public static int tv_track = 2131820877;
        public static int tv_subtitles = 2131820876;

        public static int tv_quality = 2131820873;
            public static int tv_quality_auto = 2131820874;
        public static int tv_error_title = 2131820861;
        public static int tv_error_text = 2131820860;

        public static int tv_code_valid = 2131820859;
        public static int tv_loading = 2131820867;

        public static int tv_offline_title = 2131820872;
        public static int tv_offline_text = 2131820871;

        public static int tv_hours_minutes = 2131820865;
        public static int tv_minutes = 2131820868;
            public static int tv_live = 2131820866;
        public static int tv_back = 2131820858;
        public static int tv_app_name = 2131820856;

        private string() {}
    }
}
