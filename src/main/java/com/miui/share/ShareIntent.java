package com.miui.share;

/**
 * Extra keys and result codes for the chooser and share intents.
 */
public class ShareIntent {
    /**
     * Define an Integer type extra for share, the value can be set to one of
     * the share flags described in {@link ShareType}.
     */
    public static final String EXTRA_SHARE_FLAG = "com.miui.share.extra.flag";

    /**
     * Define an extra for share, the value describes the background image.
     */
    public static final String EXTRA_IMAGE_BACKGROUND = "com.miui.share.extra.image_background";

    /**
     * Define an extra used to set the width of image thumb.
     */
    public static final String EXTRA_IMAGE_THUMB_WIDTH = "com.miui.share.extra.image_thumb_width";

    /**
     * Define an extra used to set the height of image thumb.
     */
    public static final String EXTRA_IMAGE_THUMB_HEIGHT = "com.miui.share.extra.image_thumb_height";

    /** Define extra for parcelable intent which is used to share directly */
    public static final String EXTRA_SHARE_INTENT = "com.miui.share.extra.intent";

    /**
     * Define an Parcelable type extra for share, the value is the configuration
     * bundle.
     */
    public static final String EXTRA_SHARE_CONFIG = "com.miui.share.extra.config";

    /**
     * Define an CharSequenceArray type extra for share, the value specifies the
     * share providers to show on the chooser UI.
     */
    public static final String EXTRA_SHARE_PROVIDERS = "com.miui.share.extra.providers";

    /**
     * Define an extra for the app id of the share provider.
     */
    public static final String EXTRA_SHARE_APP_ID = "com.miui.share.extra.app_id";

    /**
     * Define an Url type extra for share, the value should be one url. Usually
     * it is the share content. eg. article content
     */
    public static final String EXTRA_URL = "com.miui.share.extra.url";

    /**
     * Define an Parcelable type extra for share, this extra is an overlay
     * Intent for Weibo SDK share.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_WEIBO_SDK = "com.miui.share.extra.intent_overlay_weibo_sdk";

    /**
     * Overlay intent for the weibo SDK_SERVER channel, chosen in ShareDelegate.resolveIntent.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_WEIBO_SDK_SERVER = "com.miui.share.extra.intent_overlay_weibo_sdk_server";

    /**
     * Define an Parcelable type extra for share, this extra is an overlay
     * Intent for wechat.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_WECHAT = "com.miui.share.extra.intent_overlay_wechat";

    /**
     * Define an Parcelable type extra for share, this extra is an overlay
     * Intent for wechat friendTimeline.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_WECHAT_TIMELINE = "com.miui.share.extra.intent_overlay_wechat_timeline";

    /**
     * Define an Parcelable type extra for share, this extra is an overlay
     * Intent for QQ.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_QQ = "com.miui.share.extra.intent_overlay_qq";

    /**
     * Define an Parcelable type extra for share, this extra is an overlay
     * Intent for QQ qzone.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_QQ_QZONE = "com.miui.share.extra.intent_overlay_qq_qzone";

    /**
     * Define an Parcelable type extra for share, this extra is an overlay
     * Intent for the "more" share.
     */
    public static final String EXTRA_SHARE_INTENT_OVERLAY_MORE = "com.miui.share.extra.intent_overlay_more";

    /**
     * Result codes are passed to OnShareResultListener.onShareResult: zero means success, positive
     * means cancelled, negative means failed or unknown.
     */
    public static final int RESULT_CODE_SHARE_RESULT_OK = 0;
    public static final int RESULT_CODE_SHARE_RESULT_CANCELED = 1;
    public static final int RESULT_CODE_SHARE_RESULT_FAILED = -1;
    public static final int RESULT_CODE_SHARE_RESULT_UNKNOWN = -2;

}
