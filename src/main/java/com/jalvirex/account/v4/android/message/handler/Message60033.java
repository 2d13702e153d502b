/*
 * Opens an ID scanning screen after storage and camera access, passing the message content
 * converted by Gson into an IntentTransformer. Only imgType is required; when it is empty the
 * handler returns -6001402 without a tip or prompt. The module name comes from the constructor,
 * otherwise from the message's target module, and replaces any moduleName in the content. The scan
 * result is routed through startActivityForCallback under 60050.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60033 extends BaseMessageHandler {

	private String mModuleName;

	public Message60033() {

	}

	public Message60033(String moduleName) {
		mModuleName = moduleName;
	}

	@Override
	public String handlerMessageSync(final Context context, AppMessage message) {
		JSONObject json = message.getContent();
		// Falls back to this message's target module when no module name was set by the constructor.
		final String moduleName = mModuleName != null ? mModuleName : message.getTargetModule();
		final Gson gson = new Gson();
		final IntentTransformer transformer = gson.fromJson(json.toString(), IntentTransformer.class);
		// Unlike the identity photo handler, this failure is only returned and not shown to the
		// user.
		if (TextUtils.isEmpty(transformer.getImgType())) {
			return MessageManager.getInstance(context).buildMessageReturn(-6001402,
					"imgType不能为空", null);
		}
		String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
		AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60033")) {
			@Override
			public void onGrant() {
				JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						// The scanner activity is named by a string, so its class is resolved only
						// at run time.
						intent.setClassName(context,
								"com.jalvirex.mobile.account.idscaner.activity.TKIDScannerMainActivity");
						// The upload flag and module are set on the transformer before it is put
						// into the intent.
						transformer.setIsAppUpload(0);
						transformer.setModuleName(moduleName);
						intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
						startActivityForCallback(context, intent,
								60050);
					}
				});
			}
		};
		PermissionTools.showPermissionDescription(context, permissions, callback);
		return MessageManager.getInstance(context).buildMessageReturn(
				1, null, null);
	}

}
