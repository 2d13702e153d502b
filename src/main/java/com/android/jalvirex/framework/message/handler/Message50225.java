/*
 * Reads every phone entry in the device contacts and returns them as a JSON array of {userName,
 * phoneNo} objects. handlerMessage posts the work to the framework handler and returns code 1 at
 * once. The posted task checks READ_CONTACTS and either queries straight away or after the
 * permission is granted. getContacts wraps the array with code 0 and sends it to both the native
 * and the JS asynchronous callbacks. A non-Activity context produces no contacts at all.
 */
package com.android.jalvirex.framework.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message50225 implements IMessageHandler {
    /**
     * Set on each call and read through getActivity by the posted task, so it reflects the latest
     * Activity passed in.
     */
    private Activity mActivity = null;
    private AppMessage mAppMessage = null;

    @Override
    public String handlerMessage(final Context context,final AppMessage appMessage) {
        mAppMessage = appMessage;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            // The check and the query run from a posted Runnable, so the return of code 1 below
            // does not wait for them.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!TKPermission.isGranted(Manifest.permission.READ_CONTACTS,JalvirexInitializer.getInstance().getContext())){
                        TKPermission.with(getActivity()).callback(new IPermissionCallback() {
                            @Override
                            public void onGrant() {
                                // The granted path uses the stored activity as the Context; the
                                // direct path uses the passed context.
                                getContacts(getActivity(),appMessage);
                            }

                            // Denial is empty, so no result is delivered to either callback.
                            @Override
                            public void onDenied(List<String> deniedList) {

                            }

                            @Override
                            public void needShowRationale(List<String> rationaleList) {

                            }
                        }).permissions(new String[]{Manifest.permission.READ_CONTACTS}).request();
                    }else {
                        getContacts(context,appMessage);
                    }
                }
            });

        }



        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }

    private void getContacts(Context context,AppMessage appMessage){
        // 得到联系人的Uri，相当于query的条件
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // 获取返回的内容
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"data1","display_name"}, null, null, null);
        String phoneNo = "";
        String userName = "";
		JSONArray jsonArray = new JSONArray();
		// One entry per phone row, so a contact with two numbers appears twice. A null cursor
		// gives an empty array.
		while (cursor != null && cursor.moveToNext()) {
            // 得到联系人名称
            userName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            JSONObject jsonObject = new JSONObject();
            // Put failures are swallowed; the object is still added, possibly incomplete.
            try {
                jsonObject.put("userName",userName);
                jsonObject.put("phoneNo",phoneNo);
            }catch (Exception e){

            }
            jsonArray.put(jsonObject);
        }
        if (cursor != null) {
            cursor.close();
        }
		// Code 0 is used even when the array is empty, so "no contacts" and success look the same.
		JSONObject successJson = MessageManager.getInstance().buildMessageReturnJsonObj(0,null,jsonArray);
        MessageManager.getInstance().onNativeCallback(appMessage, successJson);
        MessageManager.getInstance().onJsAsynCallback(appMessage, successJson);
    }
    public Activity getActivity() {
        return mActivity;
    }

    public AppMessage getAppMessage() {
        return mAppMessage;
    }

}
