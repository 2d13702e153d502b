/*
 * Gson model of the server reply, adding a qrCode string to the shared response fields.
 */
package cn.telvotec.service.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

public class AuthQrResult extends NorlatixResponse {
    @SerializedName("qrCode")
    public String mQrCode;
}
