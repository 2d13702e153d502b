package com.xiaomi.jr.norlatix.safekeyboard;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int code = 2130968795;
        public static final int horizontalGap = 2130969124;
        public static final int keyBackground = 2130969216;
        public static final int keyEnabled = 2130969217;
        public static final int keyHeight = 2130969218;
        public static final int keyIcon = 2130969219;
        public static final int keyIconTint = 2130969220;
        public static final int keyLabel = 2130969221;
        public static final int keyLabelColor = 2130969222;
        public static final int keyLabelSize = 2130969223;
        public static final int keyWidth = 2130969225;
        public static final int keyboardBarHeight = 2130969227;
        public static final int keyboardBarTitle = 2130969228;
        public static final int verticalGap = 2130969976;

        private attr() {
        }
    }

    public static final class color {
        public static final int jr_norlatix_safe_keyboard_bar_bg = 2131100008;
        public static final int jr_norlatix_safe_keyboard_blue_key_color_n = 2131100009;
        public static final int jr_norlatix_safe_keyboard_blue_key_color_p = 2131100010;
        public static final int jr_norlatix_safe_keyboard_blue_key_text_color = 2131100011;
        public static final int jr_norlatix_safe_keyboard_key_border_color = 2131100012;
        public static final int jr_norlatix_safe_keyboard_key_color_n = 2131100013;
        public static final int jr_norlatix_safe_keyboard_key_color_p = 2131100014;
        public static final int jr_norlatix_safe_keyboard_key_icon_color = 2131100015;
        public static final int jr_norlatix_safe_keyboard_key_text_color = 2131100016;
        public static final int jr_norlatix_safe_keyboard_title_color = 2131100017;

        private color() {
        }
    }

    public static final class drawable {
        public static final int jr_norlatix_safe_keyboard_bar_bg = 2131231429;
        public static final int jr_norlatix_safe_keyboard_bar_shield = 2131231430;
        public static final int jr_norlatix_safe_keyboard_blue_key = 2131231431;
        public static final int jr_norlatix_safe_keyboard_blue_key_n = 2131231432;
        public static final int jr_norlatix_safe_keyboard_blue_key_p = 2131231433;
        public static final int jr_norlatix_safe_keyboard_key = 2131231434;
        public static final int jr_norlatix_safe_keyboard_key_del = 2131231435;
        public static final int jr_norlatix_safe_keyboard_key_hide = 2131231436;
        public static final int jr_norlatix_safe_keyboard_key_n = 2131231437;
        public static final int jr_norlatix_safe_keyboard_key_p = 2131231438;

        private drawable() {
        }
    }

    public static final class id {
        public static final int hide_imageview = 2131362580;
        public static final int icon_imageview = 2131362596;
        public static final int jr_norlatix_safe_keyboard = 2131362721;
        public static final int label_textview = 2131362746;
        public static final int title_textview = 2131363462;

        private id() {
        }
    }

    public static final class layout {
        public static final int jr_norlatix_safe_keyboard_view_key = 2131558596;
        public static final int jr_norlatix_safe_keyboard_view_keyboard_bar = 2131558597;

        private layout() {
        }
    }

    public static final class string {
        public static final int jr_norlatix_keyboard_key_confirm = 2131886801;
        public static final int jr_norlatix_keyboard_key_forget_password = 2131886802;
        public static final int jr_norlatix_safe_keyboard_title = 2131886813;

        private string() {
        }
    }

    public static final class styleable {
        public static final int Jr_Norlatix_SafeKeyboard_Key_code = 0;
        public static final int Jr_Norlatix_SafeKeyboard_Key_horizontalGap = 1;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyBackground = 2;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyEnabled = 3;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyHeight = 4;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyIcon = 5;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyIconTint = 6;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyLabel = 7;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyLabelColor = 8;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyLabelSize = 9;
        public static final int Jr_Norlatix_SafeKeyboard_Key_keyWidth = 10;
        public static final int Jr_Norlatix_SafeKeyboard_Key_verticalGap = 11;
        public static final int Jr_Norlatix_SafeKeyboard_horizontalGap = 0;
        public static final int Jr_Norlatix_SafeKeyboard_keyBackground = 1;
        public static final int Jr_Norlatix_SafeKeyboard_keyEnabled = 2;
        public static final int Jr_Norlatix_SafeKeyboard_keyHeight = 3;
        public static final int Jr_Norlatix_SafeKeyboard_keyLabelColor = 4;
        public static final int Jr_Norlatix_SafeKeyboard_keyLabelSize = 5;
        public static final int Jr_Norlatix_SafeKeyboard_keyWidth = 6;
        public static final int Jr_Norlatix_SafeKeyboard_keyboardBarHeight = 7;
        public static final int Jr_Norlatix_SafeKeyboard_keyboardBarTitle = 8;
        public static final int Jr_Norlatix_SafeKeyboard_verticalGap = 9;
        public static final int[] Jr_Norlatix_SafeKeyboard = new int[]{
                2130969124,
                2130969216,
                2130969217,
                2130969218,
                2130969222,
                2130969223,
                2130969225,
                2130969227,
                2130969228,
                2130969976
        };
        public static final int[] Jr_Norlatix_SafeKeyboard_Key = new int[]{
                2130968795,
                2130969124,
                2130969216,
                2130969217,
                2130969218,
                2130969219,
                2130969220,
                2130969221,
                2130969222,
                2130969223,
                2130969225,
                2130969976
        };

        private styleable() {
        }
    }

    public static final class xml {
        public static final int jr_norlatix_safe_keyboard_input_norlatix_password = 2132082695;
        public static final int jr_norlatix_safe_keyboard_input_number = 2132082696;

        private xml() {
        }
    }
}
