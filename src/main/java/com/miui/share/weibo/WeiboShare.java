/*
 * Wraps the Weibo SDK for one activity: the constructor registers the app with an IWBAPI, ssoAuth
 * starts client authorization, and share builds a WeiboMultiMessage and hands it to the SDK. The
 * owning activity calls these in order: construct, ssoAuth, then share once the WeiboAuthCallback
 * reports completion. Throughout, it forwards its onActivityResult data to handleSsoAuthResult or
 * handleShareResult. Auth events flow from the SDK into the inner AuthListener, which maps them
 * onto the one stored WeiboAuthCallback.
 */
package com.miui.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This class is responsible for weibo auth and share
 */
class WeiboShare {
    private static final String TAG = "MiuiShare";

    /**
     * Null when the constructor got a non-Activity Context; the SDK calls below that take an
     * activity then receive null.
     */
    private final android.app.Activity mActivity;

    private IWBAPI mAPI;
    /**
     * One listener instance serves every authorization and reads mCallback only when the SDK calls
     * it, so a later ssoAuth call redirects the results of an earlier one.
     */
    private AuthListener mAuthListener = new AuthListener();
    private WeiboAuthCallback mCallback;

    /**
     * The app is registered here, so the API is ready before ssoAuth or share is called.
     */
    WeiboShare(Context context, String appKey, String redirectUrl, String scope) {
        AuthInfo info = new AuthInfo(context, appKey,
                                     redirectUrl, scope);
        mActivity = context instanceof android.app.Activity ? (android.app.Activity) context : null;
        mAPI = WBAPIFactory.createWBAPI(context);
        mAPI.registerApp(context, info);
    }

    private ImageObject getImageObject(Bitmap bitmap) {
        com.sina.weibo.sdk.api.ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        return imageObject;
    }

    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * Encodes the bitmap as JPEG at quality 85 for the webpage thumbnail. If compression throws,
     * it returns null and the webpage object goes out with null thumbData.
     */
    private byte[] getWebPageThumbData(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Hands a returned share-result intent to the SDK, which reports the outcome through the given
     * callback.
     */
    void handleShareResult(Intent intent, WbShareCallback callback) {
        mAPI.doResultIntent(intent, callback);
    }

    /**
     * Must be called from the 'Activity#onActivityResult(int,int,Intent)'
     * of the activity that started the auth.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    void handleSsoAuthResult(int requestCode, int resultCode, Intent data) {
        if (mAPI != null) {
            mAPI.authorizeCallback(mActivity, requestCode, resultCode, data);
        }
    }

    /**
     * Picks one of two message shapes. With a non-empty URL and a usable bitmap (not null, not
     * recycled), the message holds one webpage object: a random UUID as identifier, title, URL,
     * default text and JPEG thumbnail. Otherwise it holds the bitmap as an image if usable and the
     * default title as text if non-empty, and title is unused. For example, an empty URL with a
     * bitmap and default title "Hi" sends an image plus the text "Hi"; with neither, an empty
     * message is still sent. Always returns true.
     */
    boolean share(String title, String defaultTitleIfNullOrEmpty,
                  String longUrlOrNull, Bitmap bitmap) {
        boolean isValidImageUrl = bitmap != null && !bitmap.isRecycled();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(longUrlOrNull) && isValidImageUrl) {
            WebpageObject webObject = new WebpageObject();
            webObject.identify = UUID.randomUUID().toString();
            webObject.title = title;
            webObject.actionUrl = longUrlOrNull;
            webObject.defaultText = defaultTitleIfNullOrEmpty;
            webObject.thumbData = getWebPageThumbData(bitmap);
            weiboMessage.mediaObject = webObject;
        } else {
            if (isValidImageUrl) {
                weiboMessage.imageObject = getImageObject(bitmap);
            }

            if (!TextUtils.isEmpty(defaultTitleIfNullOrEmpty)) {
                weiboMessage.textObject = getTextObj(defaultTitleIfNullOrEmpty);
            }
        }
        mAPI.shareMessage(mActivity, weiboMessage, true);
        return true;
    }

    /**
     * Auth in activity
     */
    void ssoAuth(WeiboAuthCallback callback) {
        // The callback must be stored before authorizeClient so AuthListener can find it when the
        // SDK reports back.
        mCallback = callback;
        mAPI.authorizeClient(mActivity, mAuthListener);
    }

    /**
     * Turns SDK auth events into WeiboAuthCallback calls; when no callback is stored, each event
     * is only logged.
     */
    private class AuthListener implements com.sina.weibo.sdk.auth.WbAuthListener {

        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            Log.e(TAG, "AuthListener.onSuccess - hasToken = " + (oauth2AccessToken != null));
            // A completion without a token counts as failure, so the caller gets onFail rather
            // than onComplete.
            if (oauth2AccessToken == null) {
                if (mCallback != null) {
                    mCallback.onFail();
                }
                return;
            }
            if (mCallback != null) {
                mCallback.onComplete();
            }
        }

        @Override
        public void onCancel() {
            Log.e(TAG, "AuthListener.onCancel");
            if (mCallback != null) {
                mCallback.onCancel();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.e(TAG, "AuthListener.onFailure - " + uiError.errorMessage);
            if (mCallback != null) {
                mCallback.onFail();
            }
        }
    }

    /**
     * The outcome of ssoAuth as the owning activity sees it; each SDK auth event leads to one of
     * these three calls.
     */
    interface WeiboAuthCallback {
        void onComplete();

        void onCancel();

        void onFail();
    }
}
