package com.norlatix.channel.wx;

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

    public static final class style {
        private style() {}

        public static final int NorlatixSdk_Theme_Dialog = 2131952095;
        public static final int NorlatixSdk_Theme_Light = 2131952096;
        public static final int NorlatixSdk_Theme_Translucent = 2131952097;
    }
}
