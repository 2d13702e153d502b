/*
 * Shows a themed tip dialog with a content text, a cancel button and a confirm button whose click
 * action the caller supplies. The cancel button only dismisses the dialog. Callers set the confirm
 * listener with setOnRightBtnListener and then call show(String), which writes the text before
 * displaying.
 */
package com.jalvirex.framework.support.grand;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.framework.support.R;

public class GrandTipDialog extends Dialog {
    private TextView mTvContent;
    private TextView mTvConfirm;

    public GrandTipDialog(@NonNull Context context) {
        this(context, R.style.TkGrandTipDialog);
    }

    public GrandTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be inflated before the findViewById lookups below, or they would find no
        // views.
        setContentView(R.layout.tk_framework_support_dialog_grand_tip_layout);
        mTvContent = findViewById(R.id.tv_content);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTvConfirm = findViewById(R.id.tv_confirm);
        initView();
    }

    private void initView() {

    }

    /**
     * This class sets no listener on the confirm button itself, so the button does nothing until
     * this is called; a later call replaces the earlier listener.
     */
    public void setOnRightBtnListener(View.OnClickListener onRightBtnListener) {
        if (null != mTvConfirm) {
            mTvConfirm.setOnClickListener(onRightBtnListener);
        }
    }

    /**
     * The text is set before super.show() so the dialog first appears with the new content, not
     * the previous one.
     */
    public void show(String content) {
        if (null != mTvContent) {
            mTvContent.setText(content);
        }
        super.show();
    }
}
