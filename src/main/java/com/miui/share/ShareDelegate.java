/*
 * Base class for one share target. Subclasses name a package and implement shareIntent, and this
 * class derives the icon, title and availability from that installed app. share() first picks the
 * intent to send: it takes a provider-specific overlay Intent from the chooser intent's extras
 * when the flag's type, subtype or channel matches one, and otherwise falls back to the chooser
 * intent itself. The activity is attached after construction by setActivity and cleared by close,
 * so setActivity must come before any icon, title, availability or share call.
 */
package com.miui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public abstract class ShareDelegate {
    /**
     * Null until setActivity is called, and null again after close.
     */
    protected Activity mActivity;
    protected int mShareFlag;
    protected Bundle mShareConfiguration;

    public ShareDelegate(int shareFlag, Bundle configuration) {
        super();
        mShareFlag = shareFlag;
        mShareConfiguration = configuration;
    }

    /**
     * Example: for SHARE_FLAG_WECHAT_SDK_TIMELINE (0x00010102) the type is wechat and the subtype
     * is timeline, so the timeline overlay is used if present, then the plain wechat overlay, then
     * the chooser intent.
     */
    private static Intent resolveIntent(int flag, Intent chooserIntent) {
        Intent intent = null;
        int shareType = ShareType.getShareType(flag);
        // SHARE_FLAG_MORE is 0, the same value as SHARE_FLAG_DEFAULT, so a delegate with the
        // default flag also takes the more overlay.
        if (flag == ShareType.SHARE_FLAG_MORE) {
            intent = (Intent) chooserIntent.getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_MORE);
        } else {
            switch (shareType) {
                case ShareType.SHARE_TYPE_WECHAT:
                    intent = (Intent) chooserIntent
                            .getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_WECHAT);
                    if (ShareType.getShareSubType(flag) == ShareType.SHARE_SUBTYPE_WECHAT_TIMELINE) {
                        Intent timelineIntent = (Intent) chooserIntent
                                .getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_WECHAT_TIMELINE);
                        if (timelineIntent != null) {
                            intent = timelineIntent;
                        }
                    }
                    break;
                case ShareType.SHARE_TYPE_WEIBO:
                    // Only the SDK and SDK-server channels have overlays; the action-send channel
                    // keeps the chooser intent.
                    if (ShareType.getShareChannel(flag) == ShareType.SHARE_CHANNEL_SDK) {
                        intent = (Intent) chooserIntent
                                .getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_WEIBO_SDK);
                    } else if (ShareType.getShareChannel(flag) == ShareType.SHARE_CHANNEL_SDK_SERVER) {
                        intent = (Intent) chooserIntent
                                .getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_WEIBO_SDK_SERVER);
                    }

                    break;

                case ShareType.SHARE_TYPE_QQ:
                    intent = (Intent) chooserIntent
                            .getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_QQ);
                    if (ShareType.getShareSubType(flag) == ShareType.SHARE_SUBTYPE_QQ_QZONE) {
                        Intent zoneIntent = (Intent) chooserIntent
                                .getParcelableExtra(ShareIntent.EXTRA_SHARE_INTENT_OVERLAY_QQ_QZONE);
                        if (zoneIntent != null) {
                            intent = zoneIntent;
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // A missing overlay extra or an unmatched type both end here, so shareIntent is given the
        // chooser intent itself.
        if (intent == null) {
            intent = chooserIntent;
        }

        return intent;
    }

    public void close() {
        mActivity = null;
    }

    protected abstract String getPackageName();

    public Drawable getIcon(Intent chooserIntent) {
        return ShareUtils.getApplicationIcon(mActivity, getPackageName());
    }

    public int getShareFlag() {
        return mShareFlag;
    }

    public CharSequence getTitle() {
        return ShareUtils.getApplicationName(mActivity, getPackageName());
    }

    public boolean isShareAvailable(Intent chooserIntent) {
        return ShareUtils.isApplicationInstalled(mActivity, getPackageName());
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public final boolean share(Intent chooserIntent) {
        final Intent intent = resolveIntent(mShareFlag, chooserIntent);
        return shareIntent(intent);
    }

    /**
     * Empty by default; ShareDelegateManager.setResult calls it just before closing the chosen
     * delegate.
     */
    public void setResult(Intent data) {

    }

    protected abstract boolean shareIntent(Intent shareIntent);
}
