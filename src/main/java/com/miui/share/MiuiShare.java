package com.miui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.share.chooser.ShareChooserActivity;

/**
 * Static entry point; holds no state itself and routes everything to the delegate and result
 * managers.
 */
public class MiuiShare {

    private MiuiShare() {
    }

    /**
     * Does nothing; kept so callers can invoke it without side effects.
     */
    public static void cleanup(Context context) {
    }

    public static void close() {
        ShareDelegateManager.close();
    }

    /**
     * @param activity
     *            The activity which calls this function.
     * @param configuration
     *            The configuration for UI, such as the text and image which
     *            showed in chooser UI. The key can be found at
     *            {@link ShareConstants}
     * @param className
     *            The name of share provider: weibo, wechat, wechat_timeline,
     *            qq or qzone
     */
    public static ShareDelegate newShareDelegate(Activity activity, Bundle configuration,
            String className) {
        // generate the flag
        int shareFlag = ShareType.fromString(className);

        // A name that fromString does not recognise becomes SHARE_FLAG_DEFAULT, so a system share
        // delegate is created rather than an exception thrown.
        return ShareDelegateManager.newShareDelegate(shareFlag, configuration, activity);
    }

    public static void setOnShareResultListener(OnShareResultListener listener) {
        ShareResultManager.setShareResultListener(listener);
    }

    /**
     * Forwards the result data to the chosen share delegate and closes it.
     * 
     * @param data
     *            The result data to forward
     */
    public static void setShareResult(Intent data) {
        // Has no effect unless a chosen delegate is currently set in ShareDelegateManager.
        ShareDelegateManager.setResult(data);
    }

    /**
     * Popup chooser to choose one application to receive the share intent.
     * 
     * @param activity
     *            activity used to call Start the chooser
     * @param shareIntent
     *            Sharing intent with the App requirement extras, such as
     *            content url, image url etc.
     * @param configuration
     *            The configuration for UI, such as the text and image which
     *            showed in chooser UI. The key can be found at
     *            {@link ShareConstants}
     * @return true if successful, otherwise return false
     */
    public static boolean showShareChooser(Activity activity, Intent shareIntent,
            Bundle configuration) {
        // A missing or unusable activity fails early, before any intent is built.
        if (!ShareUtils.isActivityAvailable(activity)) {
            return false;
        }
        boolean ret = false;
        // The do-while(false) block allows an early break to fall through to the single return of
        // false.
        do {
            if (shareIntent == null || configuration == null) {
                break;
            }
            Intent chooserIntent = new Intent(activity, ShareChooserActivity.class);
            chooserIntent.putExtra(ShareIntent.EXTRA_SHARE_INTENT, shareIntent);
            chooserIntent.putExtra(ShareIntent.EXTRA_SHARE_CONFIG, configuration);
            // Returning true only means the chooser was started, not that anything was shared.
            activity.startActivity(chooserIntent);
            ret = true;
        } while (false);
        return ret;
    }

}
