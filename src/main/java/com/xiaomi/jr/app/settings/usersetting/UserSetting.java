/*
 * Holds the user's two notification switches. Gson reads them from JSON through the field
 * annotations, and toJsonString writes them back out as a JSON string.
 */
package com.xiaomi.jr.app.settings.usersetting;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting {

    public boolean getSmsSendSwitch() {
        return mSmsSendSwitch;
    }

    public boolean getSystemBenefitsNotice() {
        return mSystemBenefitsNotice;
    }

    /**
     * The output uses the same keys as the Gson annotations, so it has the shape of the response.
     * On a JSONException the stack trace is printed and whatever was already added is returned,
     * which is "{}" at worst.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("smsSendSwitch", getSmsSendSwitch());
            object.put("systemBenefitsNotice", getSystemBenefitsNotice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public void setSmsSendSwitch(boolean smsSendSwitch) {
        mSmsSendSwitch = smsSendSwitch;
    }

    public void setSystemBenefitsNotice(boolean systemBenefitsNotice) {
        mSystemBenefitsNotice = systemBenefitsNotice;
    }

    /**
     * Both switches default to false when they are absent from the JSON or never set.
     */
    @SerializedName("smsSendSwitch")
    private boolean mSmsSendSwitch = false;

    @SerializedName("systemBenefitsNotice")
    private boolean mSystemBenefitsNotice = false;
}
