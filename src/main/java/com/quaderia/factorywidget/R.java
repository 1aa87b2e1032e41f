package com.quaderia.factorywidget;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131492865;
        public static int widget_description_1x3 = 2131492972;
        public static int widget_description_2x3 = 2131492973;
        public static int widget_name_compact = 2131492974;
        public static int widget_name_full = 2131492975;
        public static int google_app_id = 2131492900;
        public static int google_api_key = 2131492899;

        private string() {}
    }

    public static final class xml {
        public static int factory_widget_info_1x3 = 2131689472;
        public static int factory_widget_info_2x3 = 2131689473;

        private xml() {}
    }

    public static final class color {
        public static int widget_bg_compact = 2130968650;
        public static int widget_bg_full = 2130968651;
        public static int widget_btn_bg = 2130968652;
        public static int widget_btn_full_bg = 2130968653;
        public static int widget_card_bg = 2130968654;
        public static int badge_running_bg = 2130968586;
        public static int badge_running_text = 2130968587;
        public static int badge_queued_bg = 2130968582;
        public static int badge_queued_text = 2130968583;
        public static int badge_completed_bg = 2130968578;
        public static int badge_completed_text = 2130968579;
        public static int badge_review_bg = 2130968584;
        public static int badge_review_text = 2130968585;
        public static int badge_error_bg = 2130968580;
        public static int badge_error_text = 2130968581;
        public static int text_white = 2130968647;
        public static int text_light = 2130968645;
        public static int text_muted = 2130968646;
        public static int text_green = 2130968644;
        public static int text_blue = 2130968642;
        public static int text_btn_blue = 2130968643;
        public static int white = 2130968649;

        private color() {}
    }
}
