/*
 * Copies the share URL from ShareIntent.EXTRA_URL to the clipboard as the copy-link share option,
 * using its own icon and title rather than an installed app's.
 */
package com.miui.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

class CopyLinkDelegate extends ShareDelegate {

    CopyLinkDelegate(Bundle configuration) {
        super(ShareType.SHARE_FLAG_COPY_LINK, configuration);
    }

    @Override
    protected String getPackageName() {
        // No app is needed here; getIcon, getTitle and isShareAvailable, the base members that use
        // this name, are all overridden below.
        return null;
    }

    @Override
    public Drawable getIcon(Intent chooserIntent) {
        return mActivity.getResources().getDrawable(R.drawable.icon_link);
    }

    @Override
    public CharSequence getTitle() {
        return mActivity.getResources().getString(R.string.miuishare_title_copy_link);
    }

    @Override
    public boolean isShareAvailable(Intent chooserIntent) {
        String shareUrl = chooserIntent.getStringExtra(ShareIntent.EXTRA_URL);
        return !TextUtils.isEmpty(shareUrl);
    }

    @Override
    protected boolean shareIntent(Intent chooserIntent) {
        boolean result = false;
        // The copy-link flag matches no overlay in resolveIntent, so this is the same chooser
        // intent that isShareAvailable checked.
        String shareUrl = chooserIntent.getStringExtra(ShareIntent.EXTRA_URL);
        if (!TextUtils.isEmpty(shareUrl)) {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service the method returns false and shows no toast.
            if (cm != null) {
                ClipData clip = ClipData.newPlainText("text", shareUrl);
                cm.setPrimaryClip(clip);
                Toast.makeText(mActivity, R.string.miuishare_link_copied,
                        Toast.LENGTH_SHORT).show();
                result = true;
            }
        }
        return result;
    }

}
