package com.norlatix.net;

public final class R {
    private R() {
    }

    public static final class animator {
        private animator() {
        }

        public static final int norlatix_fragment_fade_enter = 0x7f02000D;
        public static final int norlatix_fragment_fade_exit = 0x7f02000E;
        public static final int norlatix_fragment_slide_left_enter = 0x7f02000F;
        public static final int norlatix_fragment_slide_left_exit = 0x7f020010;
        public static final int norlatix_fragment_slide_right_enter = 0x7f020011;
        public static final int norlatix_fragment_slide_right_exit = 0x7f020012;

    }

    public static final class style {
        private style() {
        }

        public static final int NorlatixSdk_Theme_Dialog = 0x7f1301DF;
        public static final int NorlatixSdk_Theme_Light = 0x7f1301E0;
        public static final int NorlatixSdk_Theme_Translucent = 0x7f1301E1;
    }
}
