package com.xiaomi.jr.verification.result;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.verification.VerifyBaseModel;

/**
 * 验证结果
 */
public class VerifyResult extends VerifyBaseModel {

    /**
     * Status code
     */
    @SerializedName("status")
    public int status;

    /**
     * 业务 success flag
     */
    @SerializedName("success")
    public boolean bizSuccess;
}
