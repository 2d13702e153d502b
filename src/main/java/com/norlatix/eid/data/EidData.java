/*
 * Response body for eID calls: Gson fills each field from the JSON key in its SerializedName and
 * leaves it null when the key is absent.
 */
package com.norlatix.eid.data;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

public class EidData extends NorlatixResponse {

    @SerializedName("processId")
    public String mProcessId;

    @SerializedName("certCmd")
    public String mCertCmd;

    @SerializedName("qrCode")
    public String mQrCode;

    @SerializedName("accessToken")
    public String mAccessToken;
}
