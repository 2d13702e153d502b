/*
 * Title bar that inflates its own layout holding a left image, a right image and a title text, and
 * exposes setters that put an image resource and click listener on either side or set the title.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlatix.common.R;

public class CustomActionBar extends FrameLayout {

    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView titleView;

    public CustomActionBar(@NonNull Context context) {
        this(context, null);
    }

    public CustomActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the three child views are found before any setter can be
     * called.
     */
    public CustomActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.norlatix_pub_custom_action_bar, this);
        leftImageView = findViewById(R.id.left);
        rightImageView = findViewById(R.id.right);
        titleView = findViewById(R.id.title);
    }

    /**
     * Returned so callers can change the image view directly, beyond what the setters cover.
     */
    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    /**
     * Sets the image and the listener together; to change only one of them, use the getter.
     */
    public void setLeftImage(int resId, View.OnClickListener listener) {
        leftImageView.setImageResource(resId);
        leftImageView.setOnClickListener(listener);
    }

    public void setRightImage(int resId, View.OnClickListener listener) {
        rightImageView.setImageResource(resId);
        rightImageView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

}
