package com.miui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares through the system share sheet.
 */
public class SystemShareDelegate extends ShareDelegate {
    public SystemShareDelegate(Bundle configuration) {
        super(ShareType.SHARE_FLAG_DEFAULT, configuration);
    }

    @Override
    protected String getPackageName() {
        return "android";
    }

    @Override
    public CharSequence getTitle() {
        return mActivity.getResources().getString(R.string.miuishare_more_title);
    }

    @Override
    public boolean isShareAvailable(Intent chooserIntent) {
        return mActivity != null;
    }

    @Override
    protected boolean shareIntent(Intent shareIntent) {
        if (!ShareUtils.isActivityAvailable(mActivity)) {
            return false;
        }
        try {
            mActivity.startActivity(Intent.createChooser(ShareUtils.newShareIntent(shareIntent), null));
            ShareResultManager.notifyShareResult(mShareFlag, ShareIntent.RESULT_CODE_SHARE_RESULT_UNKNOWN);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
