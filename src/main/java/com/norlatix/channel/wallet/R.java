package com.norlatix.channel.wallet;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int norlatix_sdk_web_immersion_menu_enter = 2130772031;
        public static final int norlatix_sdk_web_immersion_menu_exit = 2130772032;
    }

    public static final class animator {
        private animator() {}

        public static final int norlatix_fragment_fade_enter = 2130837517;
        public static final int norlatix_fragment_fade_exit = 2130837518;
        public static final int norlatix_fragment_slide_left_enter = 2130837519;
        public static final int norlatix_fragment_slide_left_exit = 2130837520;
        public static final int norlatix_fragment_slide_right_enter = 2130837521;
        public static final int norlatix_fragment_slide_right_exit = 2130837522;
    }

    public static final class color {
        private color() {}

        public static final int norlatix_sdk_web_actionbar_bg_color = 2131100310;
        public static final int norlatix_sdk_web_actionbar_title_text_color = 2131100311;
        public static final int norlatix_sdk_web_color_white = 2131100312;
        public static final int norlatix_sdk_web_immersion_window_bg = 2131100313;
        public static final int norlatix_sdk_web_progress_text_color = 2131100314;
    }

    public static final class dimen {
        private dimen() {}

        public static final int norlatix_sdk_web_actionbar_padding_end = 2131166192;
        public static final int norlatix_sdk_web_actionbar_padding_start = 2131166193;
        public static final int norlatix_sdk_web_actionbar_title_text_size = 2131166194;
        public static final int norlatix_sdk_web_immersion_item_height = 2131166195;
        public static final int norlatix_sdk_web_immersion_item_text_size = 2131166196;
        public static final int norlatix_sdk_web_immersion_window_padding_start = 2131166197;
        public static final int norlatix_sdk_web_immersion_window_width = 2131166198;
        public static final int norlatix_sdk_web_progress_text_size = 2131166199;
    }

    public static final class drawable {
        private drawable() {}

        public static final int norlatix_sdk_web_actionbar_arrow_left = 2131231813;
        public static final int norlatix_sdk_web_actionbar_close = 2131231814;
        public static final int norlatix_sdk_web_actionbar_faq = 2131231815;
        public static final int norlatix_sdk_web_actionbar_more = 2131231816;
        public static final int norlatix_sdk_web_immersion_window_bg = 2131231817;
    }

    public static final class id {
        private id() {}

        public static final int iv_back_actionbar = 2131362667;
        public static final int iv_close_actionbar = 2131362674;
        public static final int iv_extend_actionbar = 2131362679;
        public static final int ll_progress_norlatix_web = 2131362805;
        public static final int lv_list_immersion_window = 2131362831;
        public static final int tv_title_actionbar = 2131363627;
        public static final int tv_title_immersion_menu_item = 2131363630;
        public static final int wv_norlatix_web = 2131363818;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_norlatix_web = 2131558440;
        public static final int norlatix_sdk_web_action_bar = 2131558755;
        public static final int norlatix_sdk_web_immersion_menu_item = 2131558756;
        public static final int norlatix_sdk_web_immersion_window = 2131558757;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131886197;
        public static final int norlatix_sdk_web_close = 2131887476;
        public static final int norlatix_sdk_web_faq = 2131887477;
        public static final int norlatix_sdk_web_loading = 2131887478;
        public static final int norlatix_sdk_web_more = 2131887479;
        public static final int norlatix_sdk_web_return = 2131887480;
    }

    public static final class style {
        private style() {}

        public static final int ImmersionPopWindowAnim = 2131951952;
        public static final int NorlatixSdk_Theme_Dialog = 2131952095;
        public static final int NorlatixSdk_Theme_Light = 2131952096;
        public static final int NorlatixSdk_Theme_Translucent = 2131952097;
        public static final int NorlatixSdk_Theme_Web = 2131952098;
    }

    public static final class xml {
        private xml() {}

        public static final int norlatix_sdk_hybrid_config = 2132082700;
    }
}
