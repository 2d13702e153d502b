/*
 * Opens a share dialog for text, a link or an image, and reports the share outcome to JS
 * asynchronously. handlerMessage reads the share fields from the message, or from a nested "param"
 * object when the source module is "TKDefault". It rejects the request when both content and
 * imgPath are empty, then passes shareCallback to ShareAppUtil. That callback turns each outcome
 * into {shareType, flag, info} and sends it through the message stored in mAppMessage.
 */
package com.android.jalvirex.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.framework.support.share.interfaces.ShareCallback;
import com.jalvirex.framework.support.share.util.ShareAppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50230 implements IMessageHandler {
    /**
     * Overwritten on each call; shareCallback reads mAppMessage, so results go to the most recent
     * message.
     */
    private Activity mActivity ;
    private AppMessage mAppMessage;
    private String mSourceModule;
    
    /**
     * shareType is the platform name, flag is "1" for completion and "0" for error or cancel, and
     * info is always "".
     */
    private void onJsAsynCallback(String shareType, String flag, String info) {
        JSONObject data = new JSONObject();
        try {
            data.put("shareType", shareType);
            data.put("flag", flag);
            data.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageManager.getInstance().onJsAsynCallback(mAppMessage, data);
    }
    
    // 分享结果回调
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Error and cancel both send flag "0", so JS receives the same result for either.
            onJsAsynCallback(platform.getName(), "0", "");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.d("onComplete " + platform.getName());
            onJsAsynCallback(platform.getName(), "1", "");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.d("onCancel " + platform.getName());
            onJsAsynCallback(platform.getName(), "0", "");
        }
    };
    
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // Precondition: context must be an Activity, otherwise this cast throws
        // ClassCastException.
        mActivity = (Activity)context;
        mAppMessage = appMessage;
        JSONObject jsonParam = appMessage.getContent();
        mSourceModule = jsonParam.optString("moduleName");
        String shareTypeList = jsonParam.optString("shareTypeList");
        String title = jsonParam.optString("title");
        String content = jsonParam.optString("content");
        String linkUrl = jsonParam.optString("link");
        String imgUrl = jsonParam.optString("imgUrl");
        String imgPath = jsonParam.optString("imgPath");
        
        // For "TKDefault", the "content" field is itself a JSON string whose "param" object
        // replaces all five values. That object uses the key "linkUrl" where the top level uses
        // "link". Invalid JSON or a missing param leaves the top-level values in place.
        if (TextUtils.equals("TKDefault", appMessage.getSourceModule())){
            try {
                JSONObject jsonObject = new JSONObject(jsonParam.optString("content"));
                JSONObject param = jsonObject.optJSONObject("param");
                if (param != null) {
                    content = param.optString("content");
                    linkUrl = param.optString("linkUrl");
                    title = param.optString("title");
                    imgUrl = param.optString("imgUrl");
                    imgPath = param.optString("imgPath");
                }
            }catch (JSONException e ){
                e.printStackTrace();
            }
        }
        // Either text or a local image path is enough; for example, only imgPath set passes. With
        // neither set, code -5023002 is returned.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(imgPath)) {
        	return MessageManager.getInstance(context).buildMessageReturn(
					-5023002, "分享内容不能为空", null);
        }
        // The outcome arrives later through shareCallback; the return below only acknowledges that
        // the dialog was shown.
        ShareAppUtil.showShareDilog(mActivity, title,content, linkUrl, imgUrl, imgPath, shareCallback);
        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }
}
