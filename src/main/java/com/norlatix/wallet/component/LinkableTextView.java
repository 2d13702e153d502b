/*
 * TextView that runs span clicks itself: on ACTION_UP over spanned text it maps the touch point to
 * a text offset and calls the first ClickableSpan found there, consuming the event; other events
 * and plain text go to the normal TextView handling.
 */
package com.norlatix.wallet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class LinkableTextView extends TextView {

    public LinkableTextView(Context context) {
        this(context, null);
    }

    public LinkableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkableTextView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Focusable and clickable so the view keeps receiving the gesture up to ACTION_UP.
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Callers pass only the three spanned types checked in onTouchEvent, so the final cast holds.
     */
    private ClickableSpan[] getClickableSpans(CharSequence text, int position) {
        if (text instanceof SpannableStringBuilder) {
            return ((SpannableStringBuilder) text).getSpans(position, position, ClickableSpan.class);
        } else if (text instanceof SpannableString) {
            return ((SpannableString) text).getSpans(position, position, ClickableSpan.class);
        }

        return ((SpannedString) text).getSpans(position, position, ClickableSpan.class);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            CharSequence text = getText();
            if (text instanceof SpannableStringBuilder
                    || text instanceof SpannedString
                    || text instanceof SpannableString) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: with 20 px left padding and 30
                // px horizontal scroll, a touch at x = 100 becomes 110.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] spans = getClickableSpans(text, off);
                // Only the first span at the offset is clicked, and a touch with no span falls
                // through.
                if (spans.length != 0) {
                    spans[0].onClick(this);
                    return true;
                }
            }
            return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

}
