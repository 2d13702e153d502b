package com.jalvirex.framework.support.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 升级提示：版本说明，"立即更新"开始下载；非强制升级可"以后再说"
 */
public class UpgradeDialog extends Dialog {
    private final TextView mDescription;
    private final Button mLater;
    private UpgradeAction mUpgradeAction;
    private boolean mIsDownH5;

    /**
     * The layout is built in code: description, update button, later button, from top to bottom.
     */
    public UpgradeDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 48 px at density 3.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mDescription = new TextView(context);
        Button update = new Button(context);
        update.setText("立即更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the download starts; with no action set, the button only closes
                // the dialog.
                dismiss();
                if (mUpgradeAction != null) mUpgradeAction.startDownload();
            }
        });
        mLater = new Button(context);
        mLater.setText("以后再说");
        mLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(mDescription);
        root.addView(update);
        root.addView(mLater);
        setContentView(root);
    }

    public void setUpgradeAction(UpgradeAction action) {
        mUpgradeAction = action;
    }

    /**
     * When forced, back and outside taps can't close it and the later button is hidden, so only
     * update remains.
     */
    public void setIsForce(boolean force) {
        setCancelable(!force);
        mLater.setVisibility(force ? View.GONE : View.VISIBLE);
    }

    public void setIsDownH5(boolean isDownH5) {
        mIsDownH5 = isDownH5;
    }

    public void setDescription(String description) {
        mDescription.setText(description);
    }
}
