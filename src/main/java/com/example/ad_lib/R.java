package com.example.ad_lib;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int wsdk_layout_toast_custom = 2131558765;
        public static final int wsdk_loading_dialog = 2131558766;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher;
        public static final int wsdk_ad_ic_unlock_close = 2131231721;
        public static final int wsdk_ad_sponsor = 2131231722;
        public static final int wsdk_ad_voice = 2131231723;
        public static final int wsdk_ad_voice_mute = 2131231724;
        public static final int wsdk_anim_dialog_loading = 2131231725;
        public static final int wsdk_loading = 2131231726;
        public static final int wsdk_shape_custom_card_bg = 2131231727;
        public static final int wsdk_shape_loading_dialog_bg = 2131231728;
        public static final int wsdk_shape_toast_bg = 2131231729;

        static {
            ic_launcher = 2131231236;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int dialog_view = 2131362146;
        public static final int tv_toast;

        static {
            tv_toast = 2131362970;
        }

        private id() {
        }
    }

    public static final class string {
        public static final int ad_attribution = 2131886110;
        public static final int default_notification_channel_id;
        public static final int wonder_os_google_version = 2131886760;

        static {
            default_notification_channel_id = 2131886288;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme_AdAttribution = 2131951659;
        public static final int loading_dialog;

        static {
            loading_dialog = 2131952837;
        }

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132082692;

        private xml() {
        }
    }
}
