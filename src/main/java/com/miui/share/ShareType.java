/*
 * Packs a share target into one int flag: byte 0 is the provider type, byte 1 the subtype, byte 2
 * the channel and byte 3 an extra byte. Named flags are built by shifting these fields into place,
 * and the getters mask and shift them back out. fromString and toString map the five SDK flags to
 * and from the provider names used by MiuiShare and the result listener.
 */
package com.miui.share;

import android.text.TextUtils;

public class ShareType {

    /**
     * Provider type codes for the low byte; SHARE_TYPE_NONE marks no provider.
     */
    public static final int SHARE_TYPE_MILIAO = 1;
    public static final int SHARE_TYPE_WECHAT = 2;
    public static final int SHARE_TYPE_WEIBO = 3;
    public static final int SHARE_TYPE_QQ = 4;
    public static final int SHARE_TYPE_NONE = 0;

    /**
     * The type, subtype and channel masks each cover eight bits starting at these offsets.
     */
    public static final int SHARE_SHIFT_TYPE = 0;
    public static final int SHARE_SHIFT_SUBTYPE = 8;
    public static final int SHARE_SHIFT_CHANNEL = 16;

    public static final int SHARE_MASK_TYPE = 0x000000FF;
    public static final int SHARE_MASK_SUBTYPE = 0x0000FF00;
    public static final int SHARE_MASK_CHANNEL = 0x00FF0000;
    /**
     * No getter reads this extra byte; flags with it set, such as SHARE_FLAG_COPY_LINK, are
     * negative ints.
     */
    public static final int SHARE_MASK_EXTRA = 0xFF000000;

    /**
     * Subtype codes are shared across providers: 1 means timeline for wechat and qzone for QQ, so
     * a subtype only has meaning together with the type byte.
     */
    public static final int SHARE_SUBTYPE_DEFAULT = 0;
    public static final int SHARE_SUBTYPE_WECHAT_DEFAULT = SHARE_SUBTYPE_DEFAULT;
    /** share object for wechat timeline */
    public static final int SHARE_SUBTYPE_WECHAT_TIMELINE = 1;

    public static final int SHARE_SUBTYPE_QQ_DEFAULT = 0;
    public static final int SHARE_SUBTYPE_QQ_QZONE = 1;

    /**
     * Channel codes for byte 2; resolveIntent picks a weibo overlay by the SDK and SDK-server
     * channels.
     */
    public static final int SHARE_CHANNEL_ACTION_SEND = 0;
    /** Share use Open SDK provided by share provider */
    public static final int SHARE_CHANNEL_SDK = 1;
    /**
     * Share use Open SDK provided by Share App Server
     */
    public static final int SHARE_CHANNEL_SERVER = 2;
    /** Share use thirdParty Open SDK of share, such as weiboSDK */
    public static final int SHARE_CHANNEL_SDK_SERVER = 3;

    /**
     * SHARE_FLAG is used to mark action on SHARE. every SHARE_FLAG stands for
     * one action.
     * 
     * <pre>
     * {@code
     * 0xEEXXYYZZ: EE is the extra byte, XX is the share channel,
     * YY is the sub share type, ZZ is the share type
     * }
     * </pre>
     */

    /**
     * SHARE_FLAG_MORE is used for share like
     * {@link android.content.Intent#ACTION_SEND}
     */
    public static final int SHARE_FLAG_MORE = SHARE_TYPE_NONE
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_ACTION_SEND << SHARE_SHIFT_CHANNEL);
    /**
     * SHARE_FLAG_MILIAO_SDK is the flag for miliao sdk share
     */
    @Deprecated
    public static final int SHARE_FLAG_MILIAO_SDK = SHARE_TYPE_MILIAO
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK << SHARE_SHIFT_CHANNEL);
    /**
     * @see #SHARE_FLAG_MILIAO_SDK
     */
    @Deprecated
    public static final int SHARE_FLAG_MILIAO_ACTION_SEND = SHARE_TYPE_MILIAO
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_ACTION_SEND << SHARE_SHIFT_CHANNEL);
    /**
     * WECHAT SDK constants
     */
    public static final int SHARE_FLAG_WECHAT_SDK = SHARE_TYPE_WECHAT
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK << SHARE_SHIFT_CHANNEL);
    /**
     * WECHAT Action constants
     *
     */
    public static final int SHARE_FLAG_WECHAT_ACTION_SEND = SHARE_TYPE_WECHAT
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_ACTION_SEND << SHARE_SHIFT_CHANNEL);
    /**
     * WECHAT SUBTYPE
     *
     */
    public static final int SHARE_FLAG_WECHAT_SDK_TIMELINE = SHARE_TYPE_WECHAT
            | (SHARE_SUBTYPE_WECHAT_TIMELINE << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK << SHARE_SHIFT_CHANNEL);
    /**
     * WEIBO Action constants
     *
     */
    public static final int SHARE_FLAG_WEIBO_ACTION_SEND = SHARE_TYPE_WEIBO
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_ACTION_SEND << SHARE_SHIFT_CHANNEL);
    /**
     * WEIBO SDK constants
     *
     */
    public static final int SHARE_FLAG_WEIBO_SDK = SHARE_TYPE_WEIBO
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK << SHARE_SHIFT_CHANNEL);
    /**
     * 3 | (0 << 8) | (3 << 16) gives 0x00030003, so getShareChannel returns 3 for this flag.
     */
    public static final int SHARE_FLAG_WEIBO_SHARE_SDK_SERVER = SHARE_TYPE_WEIBO
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK_SERVER << SHARE_SHIFT_CHANNEL);
    /** @deprecated replaced by {@link #SHARE_FLAG_WEIBO_SHARE_SDK_SERVER} */
    @Deprecated
    public static final int SHARE_FLAG_WEIBO_SHARE_SERVER = SHARE_TYPE_WEIBO
            | (SHARE_SUBTYPE_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SERVER << SHARE_SHIFT_CHANNEL);
    /**
     * QQ SDK constants
     */
    public static final int SHARE_FLAG_QQ_SDK = SHARE_TYPE_QQ
            | (SHARE_SUBTYPE_QQ_DEFAULT << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK << SHARE_SHIFT_CHANNEL);
    /**
     * 4 | (1 << 8) | (1 << 16) gives 0x00010104, which differs from SHARE_FLAG_QQ_SDK (0x00010004)
     * only in the subtype byte.
     */
    public static final int SHARE_FLAG_QQ_SDK_QZONE = SHARE_TYPE_QQ
            | (SHARE_SUBTYPE_QQ_QZONE << SHARE_SHIFT_SUBTYPE)
            | (SHARE_CHANNEL_SDK << SHARE_SHIFT_CHANNEL);

    /**
     * 0xFF << 24 is 0xFF000000, a negative int, so flags built on it fill the extra byte.
     */
    public static final int SHARE_FLAG_EXTRA_START = 0xFF << 24;
    /**
     * Equals SHARE_FLAG_MORE (both 0), so resolveIntent treats the default flag as the more share.
     */
    public static final int SHARE_FLAG_DEFAULT = 0x000;
    /**
     * This is 0xFF000001: the type byte reads 1, the subtype and channel are 0, and the extra byte
     * is 0xFF.
     */
    public static final int SHARE_FLAG_COPY_LINK = SHARE_FLAG_EXTRA_START + 0x01;

    /**
     * Matches the five SDK provider names exactly; null or any other string maps to
     * SHARE_FLAG_DEFAULT instead of failing.
     */
    public static int fromString(String className) {
        if (TextUtils.equals(className, "weibo")) {
            return ShareType.SHARE_FLAG_WEIBO_SDK;
        } else if (TextUtils.equals(className, "wechat")) {
            return ShareType.SHARE_FLAG_WECHAT_SDK;
        } else if (TextUtils.equals(className, "wechat_timeline")) {
            return ShareType.SHARE_FLAG_WECHAT_SDK_TIMELINE;
        } else if (TextUtils.equals(className, "qq")) {
            return ShareType.SHARE_FLAG_QQ_SDK;
        } else if (TextUtils.equals(className, "qzone")) {
            return ShareType.SHARE_FLAG_QQ_SDK_QZONE;
        } else {
            return ShareType.SHARE_FLAG_DEFAULT;
        }
    }

    public static int getShareChannel(int flag) {
        // Masking before the shift keeps the result in 0..255 even for negative flags; for
        // example, 0x00010102 gives 1.
        return (flag & ShareType.SHARE_MASK_CHANNEL) >> ShareType.SHARE_SHIFT_CHANNEL;
    }

    public static int getShareSubType(int flag) {
        return (flag & ShareType.SHARE_MASK_SUBTYPE) >> ShareType.SHARE_SHIFT_SUBTYPE;
    }

    /**
     * Example: SHARE_FLAG_COPY_LINK (0xFF000001) gives 1, which resolveIntent's switch has no case
     * for.
     */
    public static int getShareType(int flag) {
        return (flag & ShareType.SHARE_MASK_TYPE) >> ShareType.SHARE_SHIFT_TYPE;
    }

    /**
     * Inverse of fromString for the five SDK flags; every other flag, including
     * SHARE_FLAG_DEFAULT, returns null, and ShareResultManager passes that null on to the
     * listener.
     */
    public static String toString(int type) {
        if (type == ShareType.SHARE_FLAG_WEIBO_SDK)
            return "weibo";
        else if (type == ShareType.SHARE_FLAG_WECHAT_SDK)
            return "wechat";
        else if (type == ShareType.SHARE_FLAG_WECHAT_SDK_TIMELINE)
            return "wechat_timeline";
        else if (type == ShareType.SHARE_FLAG_QQ_SDK)
            return "qq";
        else if (type == ShareType.SHARE_FLAG_QQ_SDK_QZONE)
            return "qzone";
        else
            return null;
    }

    private ShareType() {
    }
}
