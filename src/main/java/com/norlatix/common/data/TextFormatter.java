/*
 * Base class for formatters that rewrite an EditText's text as the user types. A subclass defines
 * which characters are valid and how text is formatted and reformatted. The string helpers run
 * those same rules on a SpannableStringBuilder copy, and an internal TextWatcher calls
 * reformatEditable after edits, asking shouldReformat beforehand whether to skip one pass.
 */
package com.norlatix.common.data;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Helper to format text automatically in an edit box.
 */
public abstract class TextFormatter {
    private TextWatcher watcher;

    public TextFormatter() {
        watcher = new EditWatcher();
    }

    public void bindWatcher(EditText editText) {
        // Removing first means binding the same EditText twice does not attach this formatter's
        // watcher twice.
        editText.removeTextChangedListener(watcher);
        editText.addTextChangedListener(watcher);
    }

    /**
     * Initial format.
     */
    public String formatString(String src) {
        SpannableStringBuilder sb = new SpannableStringBuilder(src);

        formatEditable(sb);

        return sb.toString();
    }

    /**
     * Re-format a formatted string.
     */
    public String reformatString(String stringToClean) {
        SpannableStringBuilder sb = new SpannableStringBuilder(stringToClean);

        reformatEditable(sb);

        return sb.toString();
    }

    public int countValid(String stringtoClean) {
        return countValid(new SpannableStringBuilder(stringtoClean));
    }

    public String stripInvalid(String stringtoClean) {
        SpannableStringBuilder sb = new SpannableStringBuilder(stringtoClean);

        removeInvalid(sb);

        return sb.toString();
    }

    public int countValid(Editable e) {
        int result = 0;

        for (int i = 0; i < e.length(); i++) {
            if (isValidChar(e.charAt(i))) {
                result++;
            }
        }

        return result;
    }

    public void removeInvalid(Editable e) {
        // The index advances only when a character is kept, because a deletion shifts the next
        // character into the same slot.
        for (int i = 0; i < e.length();) {
            if (!isValidChar(e.charAt(i))) {
                e.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * Replaces characters in [start, end) with '*'. For example, on "123456" with start 2 and end
     * 10, end is clamped to 6 and the result is "12****".
     */
    protected void maskRange(Editable e, int start, int end) {
        if ((start < 0) || (start > end)) {
            return;
        }

        // End is clamped to the text length; a start past the length masks nothing.
        end = Math.min(end, e.length());
        if (start > end) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < end - start; i++) {
            sb.append("*");
        }

        e.replace(start, end, sb, 0, end - start);
    }

    protected void maskRangeLimited(Editable e, int start, int end, int maxMask) {
        // Masks at most maxMask characters from start: start 2, end 10 and maxMask 3 mask [2, 5).
        maskRange(e, start, Math.min(maxMask + start, end));
    }

    protected abstract boolean shouldReformat(CharSequence s, int start, int before);

    public abstract boolean isValidChar(char c);

    public abstract void formatEditable(Editable e);

    public abstract void reformatEditable(Editable e);

    public abstract boolean isValid(String s);

    class EditWatcher implements TextWatcher {
        /**
         * inProgress blocks re-entry while reformatEditable edits the same Editable, since those
         * edits fire this watcher again. skipNext makes the next afterTextChanged skip
         * reformatting once.
         */
        private boolean inProgress = false;
        private boolean skipNext;

        private void markSkipNext() {
            skipNext = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When shouldReformat flagged the edit, this pass leaves the text as the user left it
            // and clears the flag.
            if (skipNext) {
                skipNext = false;
                return;
            }

            if (inProgress) {
                return;
            }

            inProgress = true;

            reformatEditable(s);

            inProgress = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (inProgress || skipNext) {
                return;
            }

            // The count of characters about to be replaced is passed as shouldReformat's before
            // argument; onTextChanged passes the count of new characters there.
            if ((count > 0) && shouldReformat(s, start, count)) {
                markSkipNext();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (inProgress || skipNext) {
                return;
            }

            if ((count > 0) && shouldReformat(s, start, count)) {
                markSkipNext();
            }
        }
    }
}
