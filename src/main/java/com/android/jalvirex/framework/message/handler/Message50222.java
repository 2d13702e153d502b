/*
 * Lets the user pick one contact and returns that contact's name and phone number asynchronously.
 * handlerMessage registers a listener with TkCallbackManager and starts PluginTempActivity for
 * result, passing the callback id and the request code. When the listener receives the result
 * Intent, READ_CONTACTS is checked or requested. getContacts then looks up the picked contact and
 * sends {name, phone} to both the native and the JS asynchronous callbacks. It then removes the
 * handler registered under the message id.
 */
package com.android.jalvirex.framework.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.MessageService;
import com.android.thinkive.framework.message.PluginTempActivity;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50222 implements IMessageHandler {
	/**
	 * Used both as the "msgId" extra and as the request code for startActivityForResult.
	 */
	public final static int REQUEST_CODE = 50222;
	/**
	 * Set by handlerMessage and read later through the getters from the listener, so they reflect
	 * the most recent message this instance handled.
	 */
	private Activity mActivity = null;
	private AppMessage mAppMessage = null;

    

    /**
     * Returns without any callback when the result Intent or its data Uri is null.
     */
    private void getContacts(Activity activity, AppMessage appMessage, Intent data) {
        if (data == null ) {
            return;
        }
        if (data.getData()==null) {
            return;
        }

        // 得到联系人的Uri，相当于query的条件
        Uri uri = data.getData();
        // 获取返回的内容
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        // Both default to "", so a contact without a phone number is reported with phone "".
        String contactName = "";
        String phoneNumber = "";
        // If the query returns null or no rows, nothing is sent and the handler stays registered.
        if (cursor != null && cursor.moveToFirst()) {
            // 得到联系人名称
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            String s = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER holds "1" or "0"; only "1" (case-insensitive) becomes true.
            boolean hasPhone = Boolean.parseBoolean(s.equalsIgnoreCase("1") ? "true" : "false");
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            if (hasPhone) {
                // Selects every phone row whose CONTACT_ID equals the picked contact's _ID.
                Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                if (phones != null) {
                    // Each row overwrites phoneNumber, so the last row wins: numbers A then B
                    // report B.
                    while (phones.moveToNext()) {
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                }
            }
            // Closed after the name and id are read, before the result is built.
            cursor.close();

            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("name",contactName);
                dataJson.put("phone",phoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same JSON goes to both the native and the JS asynchronous callback routes.
            MessageManager.getInstance().onNativeCallback(appMessage, dataJson);
            MessageManager.getInstance().onJsAsynCallback(appMessage, dataJson);

            // Removal is keyed by the message id as a string and happens only after delivery.
            MessageService.getInstance().removeMsgHandler(appMessage.getMsgId()+ "");



		}

	}

    public Activity getActivity() {
        return mActivity;
    }
    public AppMessage getAppMessage() {
        return mAppMessage;
    }

    @Override
	public String handlerMessage(Context context, final AppMessage appMessage) {
		mAppMessage = appMessage;
		// With a non-Activity context nothing is launched, yet code 1 is still returned.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
			String callbackId = TkCallbackManager.getInstance().register(new TkCallbackManager.OnCallbackListener<Intent>() {
				@Override
				public void onCallback(Intent data, Map map) {
					// The permission is checked when the result arrives, not before the picker is
					// launched.
					if (!TKPermission.isGranted(Manifest.permission.READ_CONTACTS,JalvirexInitializer.getInstance().getContext())){
						// Denial and rationale are empty, so no result is sent and the handler is
						// not removed.
						TKPermission.with(getActivity()).callback(new IPermissionCallback() {
							@Override
							public void onGrant() {
                                getContacts(getActivity(),getAppMessage(),data);
							}

							@Override
							public void onDenied(List<String> deniedList) {

							}

							@Override
							public void needShowRationale(List<String> rationaleList) {

							}
						}).permissions(new String[]{Manifest.permission.READ_CONTACTS}).request();
					}else {
						getContacts(getActivity(),getAppMessage(),data);
					}
				}
			});
			Intent intent = new Intent(context, PluginTempActivity.class);
			intent.putExtra("msgId",REQUEST_CODE);
			intent.putExtra("callbackId",callbackId);
			// The callbackId extra is what lets the result be routed back to the listener
			// registered above.
			mActivity.startActivityForResult(intent, REQUEST_CODE);

		}

		// Returned immediately; the contact itself arrives later through the asynchronous
		// callbacks.
		return MessageManager.getInstance().buildMessageReturn(
				1, null, null);
	}
}
