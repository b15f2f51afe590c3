package com.calvezo.tv;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131099708;
        public static int tv_accent = 2131099799;
        public static int tv_brand = 2131099800;
        public static int tv_card_name = 2131099801;
        public static int tv_label = 2131099802;
        public static int tv_label_dim = 2131099803;
        public static int tv_tile = 2131099804;

        private color() {
        }
    }

    public static final class drawable {
        public static int banner = 2131230799;
        public static int scrim_bottom = 2131230958;
        public static int tv_card_tile = 2131230962;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int lb_browse_item_horizontal_spacing = 2131165354;
        public static int tv_card_focus_stroke = 2131165587;
        public static int tv_card_label_bottom = 2131165588;
        public static int tv_card_label_top = 2131165589;
        public static int tv_card_name_size = 2131165590;
        public static int tv_card_note_size = 2131165591;
        public static int tv_card_radius = 2131165592;
        public static int tv_card_tile = 2131165593;
        public static int tv_card_tile_inset = 2131165594;

        private dimen() {
        }
    }

    public static final class id {
        public static int browse = 2131427413;
        public static int info = 2131427575;
        public static int info_logo = 2131427580;
        public static int info_name = 2131427581;
        public static int info_position = 2131427582;
        public static int loading = 2131427625;
        public static int offline = 2131427655;
        public static int offline_body = 2131427656;
        public static int offline_title = 2131427657;
        public static int player = 2131427670;
        public static int retry = 2131427677;
        public static int root = 2131427681;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_playback = 2131623964;
        public static int activity_tv = 2131623965;
        public static int view_offline = 2131624058;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_label = 2131886108;
        public static int app_name = 2131886109;
        public static int offline_body = 2131886207;
        public static int offline_title = 2131886208;
        public static int playback_failed_body = 2131886210;
        public static int playback_failed_title = 2131886211;
        public static int retry = 2131886212;
        public static int tv_channel_position = 2131886215;
        public static int tv_empty_body = 2131886216;
        public static int tv_empty_title = 2131886217;
        public static int tv_off_air = 2131886218;
        public static int tv_player_hint = 2131886219;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_CalveZo = 2131951954;
        public static int Theme_CalveZoPlayer = 2131951955;
        public static int Theme_CalveZoTv = 2131951956;
        public static int Widget_CalveZo_Card = 2131952117;
        public static int Widget_CalveZo_Card_Info = 2131952118;
        public static int Widget_CalveZo_Card_Name = 2131952119;
        public static int Widget_CalveZo_Card_Note = 2131952120;
        public static int Widget_CalveZo_Card_Tile = 2131952121;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148224;

        private xml() {
        }
    }
}
