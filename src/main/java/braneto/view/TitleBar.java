package braneto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * A page title bar: back image on the left, title, optional image button on the right (shown once it
 * has an action).
 */
public class TitleBar extends LinearLayout {
    private final ImageView leftImage;
    private final TextView titleView;
    private final ImageView rightImage;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftImage = new ImageView(context);
        leftImage.setImageResource(braneto.v6.R.drawable.miui_pub_action_bar_return);
        leftImage.setContentDescription(context.getString(android.R.string.cancel));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        rightImage = new ImageView(context);
        rightImage.setImageResource(braneto.v6.R.drawable.miui_pub_action_bar_help);
        rightImage.setContentDescription(context.getString(braneto.v6.R.string.norlatix_setting_faq));
        rightImage.setVisibility(GONE);
        addView(leftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setLeftImageVisible(boolean visible) {
        leftImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImageVisible(boolean visible) {
        rightImage.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the right button.
     */
    public void setRightButtonVisible(boolean visible) {
        setRightImageVisible(visible);
    }

    public void setRightImageResource(int res) {
        rightImage.setImageResource(res);
    }

    public void setRightImageContentDescription(CharSequence description) {
        rightImage.setContentDescription(description);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    /** Gives the right button (the help image unless another is set) its action, and shows it. */
    public void setOnRightClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
        setRightImageVisible(true);
    }
}
