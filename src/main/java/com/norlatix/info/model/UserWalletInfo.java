/*
 * Account info returned by the user-info API. Gson maps each JSON key to the field of the same
 * name, on top of the fields inherited from NorlatixResponse. Every value, the balance included,
 * is kept as a string.
 */
package com.norlatix.info.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

import java.io.Serializable;

public class UserWalletInfo extends NorlatixResponse implements Serializable {

    @SerializedName("avatarUrl")
    public String avatarUrl;

    @SerializedName("xiaomiId")
    public String xiaomiId;

    @SerializedName("balance")
    public String balance;

    @SerializedName("bankcardNum")
    public String bankcardNum;

    @SerializedName("extraTitle")
    public String extraTitle;

    @SerializedName("extraUrl")
    public String extraUrl;

    @SerializedName("bankCardListUrl")
    public String bankCardListUrl;

    @SerializedName("balanceUrl")
    public String balanceUrl;


}
