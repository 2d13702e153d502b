/*
 * Uploads one local file as a multipart request when the scheduler invokes handler. The map
 * carries the address under "url", an optional form-field name under "fileUploadKey" and the file
 * path under "filePath"; the first two are taken out of the map and every remaining entry is sent
 * as a text part beside the file part, with the result going to the listener.
 */
package com.jalvirex.account.v4.mobile.account.requests;

import android.text.TextUtils;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class UploadFileRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private ResponseListener<JSONObject> listener;

    public UploadFileRequest(HashMap<String, String> mParameter,ResponseListener<JSONObject> listener) {
        this.mParameter = mParameter;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        String url = mParameter.get("url");
        mParameter.remove("url");
        String fileUploadKey =
                (mParameter.containsKey("fileUploadKey"))?mParameter.remove("fileUploadKey"):null;
        // An absent or empty field name falls back to "file_data"; for example "idcard" names the
        // part "idcard", while "" or no entry gives "file_data".
        String key = TextUtils.isEmpty(fileUploadKey)?
                "file_data":fileUploadKey;
        // filePath is read but not removed, so it is also sent as a text field; if the entry is
        // missing, new File(null) throws NullPointerException.
        String filePath = mParameter.get("filePath");
        final FileBody fileBody = new FileBody(new File(filePath));
        HashMap<String,FileBody> fileBodyParams = new HashMap<>();
        fileBodyParams.put(key,fileBody);
        NetWorkRequestCompat.multiPartRequest(url, fileBodyParams, mParameter, listener);
    }
}
