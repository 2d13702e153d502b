/*
 * Gson model of the agreement-update response: an update flag, a text with numbered placeholders,
 * the agreements that fill them and extra content lines, which AgreementDialogs turns into the
 * dialog text.
 */
package com.xiaomi.jr.agreement;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AgreementConfig {
    @SerializedName("extraInfo")
    private String extraInfo;
    @SerializedName("updateFlag")
    private boolean hasUpdate;
    /**
     * Gson leaves this null when the JSON omits the field, which is why callers check it before
     * use.
     */
    @SerializedName("privacyProtocolConfigs")
    private ArrayList<AgreementInfo> updateAgreementList;
    @SerializedName("protocolContents")
    private ArrayList<String> updateContents;

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public ArrayList<AgreementInfo> getUpdateAgreementList() {
        return this.updateAgreementList;
    }

    public ArrayList<String> getUpdateContents() {
        return this.updateContents;
    }

    public boolean getHasUpdate() {
        return this.hasUpdate;
    }
}
