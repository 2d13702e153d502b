/*
 * Uploads one file as a multipart HTTP request when the scheduler calls handler; the other map
 * entries go out as form fields and the response goes to the listener. The map must hold "url",
 * "fileUploadKey" and "filePath".
 */
package com.jalvirex.mobile.account.idscaner.requests;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class UploadOcrFileRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private ResponseListener<JSONObject> listener;

    public UploadOcrFileRequest(HashMap<String, String> parameter, ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        this.listener = listener;
    }

    @Override

    public void handler(MessageAction action) {
        String url = "";
        // A session id goes into the path: every "?" is removed, then ";jsessionid=<id>?" is
        // appended, so "/upload?" with id "abc" becomes "/upload;jsessionid=abc?".
        if (null != mParameter.get("jsessionid")) {
            url = mParameter.get("url").replace("?", "");
            url = url + ";jsessionid=" + mParameter.get("jsessionid") + "?";
        } else {
            url = mParameter.get("url");
        }
        // This changes the caller's own map; fileUploadKey, filePath and jsessionid stay in it and
        // are sent as fields.
        mParameter.remove("url");
        HashMap<String, FileBody> fileBodies = new HashMap<>();
        fileBodies.put(mParameter.get("fileUploadKey"), new FileBody(new File(mParameter.get("filePath"))));
        // The request timeout is 15 * 1000 ms.
        HttpService.getInstance().multiPartRequest(url, fileBodies, mParameter, 15*1000
                , 0, listener);
    }
}
