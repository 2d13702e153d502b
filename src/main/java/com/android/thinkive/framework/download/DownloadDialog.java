package com.android.thinkive.framework.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.framework.support.upgrade.UpgradeAction;

/**
 * 下载进度对话框：标题、进度条、已完成大小与百分比；底部按钮默认为"取消"，
 * 强制升级时不可关闭；升级下载时按钮交给 UpgradeAction 暂停、继续或取消
 */
public class DownloadDialog extends Dialog {
    private final String mUrl;
    private final TextView mTitle;
    private final ProgressBar mProgressBar;
    private final TextView mFinishedSize;
    private final TextView mPercent;
    private final LinearLayout mBottomLayout;
    private final Button mRightButton;
    private final boolean mForce;
    private UpgradeAction mUpgradeAction;
    private boolean mFinishOnClick;
    private boolean mPaused;

    public DownloadDialog(Context context, String url) {
        this(context, url, false);
    }

    public DownloadDialog(Context context, String url, boolean force) {
        super(context);
        mUrl = url;
        mForce = force;
        setCancelable(!force);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setText("下载中...");
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mFinishedSize = new TextView(context);
        mPercent = new TextView(context);
        mBottomLayout = new LinearLayout(context);
        mRightButton = new Button(context);
        mRightButton.setText(force ? "暂停" : "取消");
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButton();
            }
        });
        mBottomLayout.addView(mRightButton);
        root.addView(mTitle);
        root.addView(mProgressBar);
        root.addView(mFinishedSize);
        root.addView(mPercent);
        root.addView(mBottomLayout);
        setContentView(root);
    }

    private void onRightButton() {
        if (mFinishOnClick) {
            dismiss();
        } else if (mUpgradeAction != null && mForce) {
            mPaused = !mPaused;
            if (mPaused) mUpgradeAction.pauseDownload(); else mUpgradeAction.resumeDownload();
            mRightButton.setText(mPaused ? "继续" : "暂停");
        } else if (mUpgradeAction != null) {
            mUpgradeAction.cancelDownload();
            dismiss();
        } else {
            if (mUrl != null && mUrl.length() > 0) DownloadManager.getInstance().cancelDownload(mUrl);
            dismiss();
        }
    }

    public void setUpgradeAction(UpgradeAction action) {
        mUpgradeAction = action;
    }

    public void setTitleContent(String title) {
        mTitle.setText(title);
    }

    public void setProgressBarMax(int max) {
        mProgressBar.setMax(max);
    }

    public void setProgressBarVaule(int value) {
        mProgressBar.setProgress(value);
    }

    public void setDownLoadFinishedSize(String text) {
        mFinishedSize.setText(text);
    }

    public void setDownloadPercent(String percent) {
        mPercent.setText(percent);
    }

    /** 下载结束后按钮只关闭对话框 */
    public void setRightButtonContent(String text) {
        mRightButton.setText(text);
        mFinishOnClick = true;
        setCancelable(true);
    }

    public void hideBottomLayout() {
        mBottomLayout.setVisibility(View.GONE);
    }

    public void showBottomLayout() {
        mBottomLayout.setVisibility(View.VISIBLE);
    }
}
