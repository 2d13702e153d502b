package braneto.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notice line: text with an optional image button on the right.
 */
public class NoticeView extends LinearLayout {
    private final TextView textView;
    private final ImageView rightImage;

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        rightImage = new ImageView(context);
        // Hidden until an image resource is set.
        rightImage.setVisibility(GONE);
        // Width 0 with weight 1 lets the text take all room the image leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int res) {
        textView.setText(res);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setHighlightColor(int color) {
        textView.setHighlightColor(color);
    }

    public void setMovementMethod(MovementMethod method) {
        textView.setMovementMethod(method);
    }

    /**
     * Whether the text shows whole; when not, it is cut to maxLines with an ellipsis.
     */
    public void setContentMode(boolean expanded, int maxLines) {
        // Integer.MAX_VALUE lifts the line limit; no ellipsis is needed when expanded.
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
        textView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }

    public void setRightImageResource(int res) {
        rightImage.setImageResource(res);
        // Setting a resource is what shows the image; a click listener alone does not.
        rightImage.setVisibility(VISIBLE);
    }

    public void setRightImageContentDescription(CharSequence description) {
        rightImage.setContentDescription(description);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        // Giving a listener also makes the image clickable.
        rightImage.setOnClickListener(listener);
    }
}
