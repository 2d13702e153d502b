package com.norlatix.common.data;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Formats, cleans and checks the numbers typed on the payment screens: bank card numbers (groups
 * of four), ID card numbers (6-8-4), phone numbers (3-4-4), card expiry dates (MM/YY) and CVV2
 * codes.
 */
public final class CardNumUtils {

    /**
     * format puts separator between groups. groups gives the group sizes in order.
     */
    public enum CardType {
        /**
         * Five groups of four cover 20 digits; longer text keeps going in fours.
         */
        TYPE_BANK_CARD(" ", new int[]{4, 4, 4, 4, 4}),
        TYPE_ID_CARD(" ", new int[]{6, 8, 4}),
        TYPE_PHONE(" ", new int[]{3, 4, 4}),
        TYPE_VALID_DATE("/", new int[]{2, 2}),
        /**
         * With an empty separator, format returns the cleaned text ungrouped.
         */
        TYPE_CVV2("", new int[]{3});

        final String separator;
        final int[] groups;

        CardType(String separator, int[] groups) {
            this.separator = separator;
            this.groups = groups;
        }
    }

    private CardNumUtils() {
    }

    /** The text without separators or spaces; an ID card's check letter is upper case. */
    public static String normalize(String text, CardType type) {
        // Null in gives null out, and format passes that null on.
        if (text == null) {
            return null;
        }
        // Spaces and slashes are removed for every type, then whitespace left at the ends is
        // trimmed, e.g. "12/25" becomes "1225".
        String clean = text.replace(" ", "").replace("/", "").trim();
        return type == CardType.TYPE_ID_CARD ? clean.toUpperCase(Locale.ROOT) : clean;
    }

    public static String normalizeCardNumber(String text, CardType type) {
        return normalize(text, type);
    }

    public static String removeFormat(String text, CardType type) {
        return normalize(text, type);
    }

    public static String removeSeparators(String text, CardType type) {
        return normalize(text, type);
    }

    public static String getCleanText(String text, CardType type) {
        return normalize(text, type);
    }

    /** The text in the groups of its type, e.g. "6222021234567890123" as "6222 0212 3456 7890 123". */
    public static String format(String text, CardType type) {
        String clean = normalize(text, type);
        // Empty or null text is returned as is.
        if (TextUtils.isEmpty(clean) || type.separator.isEmpty()) {
            return clean;
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        for (int i = 0; pos < clean.length(); i++) {
            // After the listed groups, the last size repeats: a 24-digit bank number forms six
            // groups of four.
            int size = i < type.groups.length ? type.groups[i] : type.groups[type.groups.length - 1];
            if (out.length() > 0) {
                out.append(type.separator);
            }
            // The final group may be short, e.g. "123" after four full groups.
            int end = Math.min(clean.length(), pos + size);
            out.append(clean, pos, end);
            pos = end;
        }
        return out.toString();
    }

    public static String formatNumber(String text, CardType type) {
        return format(text, type);
    }

    public static String formatCardNumber(String text, CardType type) {
        return format(text, type);
    }

    public static String formatByCardType(String text, CardType type) {
        return format(text, type);
    }

    /** Whether the text (formatted or not) is a complete, well-formed number of its type. */
    public static boolean isValid(String text, CardType type) {
        String clean = normalize(text, type);
        if (TextUtils.isEmpty(clean)) {
            return false;
        }
        switch (type) {
            case TYPE_BANK_CARD:
                // Only the length, 12 to 19 digits, is checked; there is no check digit test.
                return clean.matches("\\d{12,19}");
            case TYPE_ID_CARD:
                // This allows 18 characters ending in a digit or X, where normalize makes a typed
                // x count, or 15 digits.
                return clean.matches("\\d{17}[\\dX]") || clean.matches("\\d{15}");
            case TYPE_PHONE:
                // A phone number is 11 digits starting with 1.
                return clean.matches("1\\d{10}");
            case TYPE_VALID_DATE:
                // The month must be 01 to 12, and any two-digit year passes: "13/25" fails,
                // "01/99" passes.
                return clean.matches("(0[1-9]|1[0-2])\\d{2}");
            case TYPE_CVV2:
                return clean.matches("\\d{3}");
            default:
                return false;
        }
    }

    public static boolean isValidCardNumber(String text, CardType type) {
        return isValid(text, type);
    }

    public static boolean isValidNumber(String text, CardType type) {
        return isValid(text, type);
    }

    public static boolean isValidFormat(String text, CardType type) {
        return isValid(text, type);
    }

    /** Formats the field's text now, keeping the cursor at the end. */
    public static void format(EditText editText, CardType type) {
        String current = editText.getText().toString();
        String formatted = format(current, type);
        // The field is set only when the text changes, so an already formatted field is not
        // rewritten.
        if (formatted != null && !formatted.equals(current)) {
            editText.setText(formatted);
            // The cursor goes to the end, even when the user edited in the middle.
            editText.setSelection(formatted.length());
        }
    }

    public static void formatEditText(EditText editText, CardType type) {
        format(editText, type);
    }

    /** Keeps the field's text formatted as the user types. */
    public static void applyFormat(final EditText editText, final CardType type) {
        // Each call adds another watcher, so apply it once per field.
        editText.addTextChangedListener(new TextWatcher() {
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText inside format fires this watcher again; the flag stops that nested call.
                if (formatting) {
                    return;
                }
                formatting = true;
                format(editText, type);
                formatting = false;
            }
        });
    }

    public static void applyCardTypeFormat(EditText editText, CardType type) {
        applyFormat(editText, type);
    }

    public static void formatInput(EditText editText, CardType type) {
        applyFormat(editText, type);
    }
}
