/*
 * Opens the phone dialer with the phoneNumber parameter filled in and reports success, or fails
 * when the number is missing or empty.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

public class MakePhoneCallApi extends BaseApi {

    public MakePhoneCallApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{"makePhoneCall"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        String phoneNumber = param.optString("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent callIntent = new Intent();
            // ACTION_DIAL only shows the number in the dialer; the user still has to place the
            // call.
            callIntent.setAction(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            getContext().startActivity(callIntent);
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }
    }
}
