package com.norlatix.channel.unionpay;

public final class R {
    private R() {}

    public static final class animator {
        private animator() {}

        public static final int norlatix_fragment_fade_enter = 2130837517;
        public static final int norlatix_fragment_fade_exit = 2130837518;
        public static final int norlatix_fragment_slide_left_enter = 2130837519;
        public static final int norlatix_fragment_slide_left_exit = 2130837520;
        public static final int norlatix_fragment_slide_right_enter = 2130837521;
        public static final int norlatix_fragment_slide_right_exit = 2130837522;
    }

    public static final class string {
        private string() {}

        public static final int ucashier_uppay_error_norlatix_undefault = 2131888748;
        public static final int ucashier_uppay_error_nfc_close = 2131888749;
        public static final int ucashier_uppay_error_search_phone_close = 2131888750;
        public static final int ucashier_uppay_error_unlogin = 2131888751;
    }

    public static final class style {
        private style() {}

        public static final int NorlatixSdk_Theme_Dialog = 2131952095;
        public static final int NorlatixSdk_Theme_Light = 2131952096;
        public static final int NorlatixSdk_Theme_Translucent = 2131952097;
        public static final int UnionPay = 2131952559;
    }
}
