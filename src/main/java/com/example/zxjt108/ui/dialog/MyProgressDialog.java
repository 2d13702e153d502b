/*
 * A loading dialog whose image spins continuously while shown, with an optional message. The
 * message and image id are stored by chained setters and copied into the views in onCreate, so
 * they must be set before the first show. dismiss stops the spin.
 */
package com.example.zxjt108.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zxjt108.base.widget.R;

public class MyProgressDialog extends ProgressDialog {

    private final Context context;
    private LinearLayout ll_progressdialog;
    private ImageView iv_img;
    private TextView tv_message;
    private String message;
    /**
     * initData treats only -1 as no image, but this field defaults to 0, so the image view stays
     * visible unless -1 is set.
     */
    private int imgId;
    private Animation animation;


    public MyProgressDialog(Context context) {
        super(context, R.style.Progress_dialog_style);
        this.context = context;
    }

    private void initData() {
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }
        if (imgId != -1) {
            iv_img.setImageResource(imgId);
            iv_img.setVisibility(View.VISIBLE);
        } else {
            iv_img.setVisibility(View.GONE);
        }
    }

    private void initView() {
        ll_progressdialog = (LinearLayout) findViewById(R.id.ll_progressdialog);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_message = (TextView) findViewById(R.id.tv_message);
        // The animation is started during view lookup, so it runs as soon as onCreate finishes,
        // even before initData sets the image.
        animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        //匀速旋转的动画
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        iv_img.startAnimation(animation);
    }
    /**
     * Parent dismiss runs first, then the animation stops. The views and animation exist only
     * after onCreate, so they are skipped when the dialog was never shown.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (iv_img != null) {
            iv_img.clearAnimation();
        }
        if (animation != null) {
            animation.cancel();
        }
    }
    public int getImageResId() {
        return imgId;
    }
    public String getMessage() {
        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before initData because initData writes to the views that initView
        // finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bg_progressdialog);
        initView();
        initData();
    }
    public MyProgressDialog setImageResId(int imgId) {
        this.imgId = imgId;
        return this;
    }
    /**
     * This String overload is separate from ProgressDialog.setMessage(CharSequence) and only
     * stores the text, which reaches tv_message in onCreate.
     */
    public MyProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }
    @Override
    public void show() {
        super.show();
    }
}
