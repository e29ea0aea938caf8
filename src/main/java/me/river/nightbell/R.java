package me.river.nightbell;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int live_ahead = 2130903044;
        public static int live_degraded = 2130903045;
        public static int live_down = 2130903046;
        public static int live_label = 2130903047;
        public static int live_unknown = 2130903048;
        public static int live_up = 2130903049;
        public static int nightbell_ink = 2130903050;
        public static int nightbell_void = 2130903051;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_urgent_ack = 2131034112;
        public static int bg_urgent_mute = 2131034113;
        public static int bg_urgent_recheck = 2131034114;
        public static int ic_launcher_foreground = 2131034121;
        public static int ic_launcher_mark = 2131034122;
        public static int ic_launcher_monochrome = 2131034123;
        public static int ic_notif_mute_slash = 2131034124;
        public static int ic_splash_mark = 2131034125;
        public static int ic_stat_alert = 2131034126;
        public static int ic_stat_brand = 2131034127;
        public static int ic_stat_mute = 2131034128;
        public static int ic_stat_ok = 2131034129;
        public static int ic_stat_refresh = 2131034130;
        public static int ic_widget_cog = 2131034131;
        public static int ic_widget_mark = 2131034132;
        public static int widget_dot = 2131034146;
        public static int widget_surface = 2131034147;
        public static int widget_surface_border = 2131034148;
    }

    public static final class id {
        private id() {}

        public static int column_rows = 2131099690;
        public static int row_dot = 2131099717;
        public static int row_meta = 2131099718;
        public static int row_name = 2131099719;
        public static int row_root = 2131099720;
        public static int row_value = 2131099721;
        public static int urgent_ack = 2131099741;
        public static int urgent_actions = 2131099742;
        public static int urgent_detail = 2131099743;
        public static int urgent_meta = 2131099744;
        public static int urgent_mute = 2131099745;
        public static int urgent_name = 2131099746;
        public static int urgent_recheck = 2131099747;
        public static int widget_columns = 2131099753;
        public static int widget_empty = 2131099754;
        public static int widget_footer = 2131099755;
        public static int widget_frame = 2131099756;
        public static int widget_header = 2131099757;
        public static int widget_headline = 2131099758;
        public static int widget_logo = 2131099759;
        public static int widget_root = 2131099760;
        public static int widget_settings = 2131099761;
        public static int widget_surface = 2131099762;
        public static int widget_surface_border = 2131099763;
        public static int widget_title = 2131099764;
    }

    public static final class layout {
        private layout() {}

        public static int notification_urgent = 2131230729;
        public static int notification_urgent_call = 2131230730;
        public static int widget_column = 2131230731;
        public static int widget_nightbell = 2131230732;
        public static int widget_row = 2131230733;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131296257;
        public static int notif_channel_group_alerts = 2131296342;
        public static int urgent_action_acknowledge = 2131296356;
        public static int urgent_action_acknowledge_short = 2131296357;
        public static int urgent_action_mute = 2131296358;
        public static int urgent_action_recheck = 2131296359;
        public static int widget_description = 2131296360;
        public static int widget_name = 2131296361;
        public static int widget_settings = 2131296362;
    }

    public static final class style {
        private style() {}

        public static int Theme_Nightbell = 2131361801;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131492864;
        public static int widget_nightbell_info = 2131492865;
    }
}
