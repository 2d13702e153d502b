/*
 * Shows up to two phone numbers as tappable rows, each with a divider, and reports the number the
 * user picks. setPhones fills the rows with CardNumUtils-formatted numbers, highlightText filters
 * and colors the rows against a search string, and a shared click listener extracts the number
 * from the tapped row's text with a regex. Views are looked up in onFinishInflate, so the other
 * methods need the view to have been inflated from XML first.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.norlatix.common.data.CardNumUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimCardView extends LinearLayout {
    private TextView firstView;
    private TextView secondView;
    private View firstDivider;
    private View secondDivider;
    private OnPhoneSelectedListener selectedListener;

    public interface OnPhoneSelectedListener {
        void onPhoneSelected(String phone);
    }

    public SimCardView(Context context) {
        this(context, null);
    }

    public SimCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates its own layout into itself once XML inflation finishes, after any children
        // declared in XML.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.norlatix_sim_card_view, this);
        firstView = view.findViewById(R.id.first);
        secondView = view.findViewById(R.id.second);
        firstDivider = view.findViewById(R.id.divider_first_scv);
        secondDivider = view.findViewById(R.id.divider_second_scv);
        bindClickListeners();
    }

    private void bindClickListeners() {
        firstView.setOnClickListener(clickListener);
        secondView.setOnClickListener(clickListener);
    }

    /**
     * Null or empty input leaves the rows unchanged. With two or more numbers only the first two
     * are shown; with one, the second row and its divider are hidden.
     */
    public void setPhones(List<String> phones) {
        if (phones == null || phones.isEmpty()) {
            return;
        }

        if (phones.size() > 1) {
            List<String> formattedPhones = new ArrayList<>(phones.size());
            for (int i = 0; i < phones.size(); i++) {
                formattedPhones.add(CardNumUtils.formatNumber(phones.get(i), CardNumUtils.CardType.TYPE_PHONE));
            }
            firstView.setText(formattedPhones.get(0));
            secondView.setText(formattedPhones.get(1));
        } else {
            secondView.setVisibility(GONE);
            secondDivider.setVisibility(GONE);
            String phone = CardNumUtils.formatNumber(phones.get(0), CardNumUtils.CardType.TYPE_PHONE);
            firstView.setText(phone);
        }

    }

    /**
     * True only when both rows are blank after trimming.
     */
    public boolean hasNoText() {
        return TextUtils.isEmpty(firstView.getText().toString().trim()) &&
                TextUtils.isEmpty(secondView.getText().toString().trim());
    }

    /**
     * Both results are stored before combining so that both rows are always processed; a plain ||
     * would skip the second row after a match in the first.
     */
    public boolean highlightText(String text) {
        boolean hasFirst = highlightView(firstView, text);
        boolean hasSecond = highlightView(secondView, text);
        return hasFirst || hasSecond;
    }

    private boolean highlightView(TextView textView, String text) {
        // Setting plain text removes spans left by an earlier highlight.
        String txt = textView.getText().toString();
        textView.setText(txt);
        // An empty row is left as it is and counts as no match.
        if (TextUtils.isEmpty(txt)) {
            return false;
        }
        // An empty query shows the whole view and the row without highlighting, undoing earlier
        // filtering.
        if (TextUtils.isEmpty(text)) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            setRowVisible(textView, true);
            return false;
        }
        int index = txt.indexOf(text);
        if (index >= 0) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            setRowVisible(textView, true);
            // Colors only the first occurrence: for row text "12 34" and query "34", index is 3
            // and the span covers 3 to 5.
            SpannableString spannableString = new SpannableString(txt);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.norlatix_bind_card_btn_color));
            spannableString.setSpan(foregroundColorSpan, index, index + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            return true;
        } else {
            // Rows without a match are hidden together with their divider.
            textView.setText(txt);
            setRowVisible(textView, false);
            return false;
        }
    }

    /**
     * Keeps each row and its divider in step, changing them only when the row's visibility
     * actually changes.
     */
    private void setRowVisible(TextView textView, boolean visible) {
        if (visible) {
            if (textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
                if (textView == firstView) {
                    firstDivider.setVisibility(View.VISIBLE);
                } else {
                    secondDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setVisibility(View.GONE);
                if (textView == firstView) {
                    firstDivider.setVisibility(View.GONE);
                } else {
                    secondDivider.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setOnSelectedListener(OnPhoneSelectedListener listener) {
        selectedListener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The cast holds because this listener is set only on the two TextView rows.
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            // Matches a 1 followed by 10 to 12 digits or whitespace, so an eleven-digit number
            // split by two spaces matches as 13 characters; the listener receives the match with
            // its spaces, and nothing is reported when no match is found.
            Pattern pattern = Pattern.compile("1[\\s\\d]{10,12}");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                String phone = matcher.group();
                if (selectedListener != null) {
                    selectedListener.onPhoneSelected(phone);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
