/*
 * Result mapped by Gson that carries a business token with its id, user id, nonce, signature and
 * two boolean flags.
 */
package com.xiaomi.jr.loanverification;

import com.google.gson.annotations.SerializedName;

public class BizTokenResult {
    @SerializedName("bizToken")
    public String bizToken;
    @SerializedName("bizId")
    public String bizId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("nonce")
    public String nonce;
    @SerializedName("sign")
    public String sign;
    /**
     * Both booleans stay false when absent from the JSON.
     */
    @SerializedName("salvage")
    public boolean salvage;
    @SerializedName("success")
    public boolean success;
}
