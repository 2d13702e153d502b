package com.xiaomi.jr.verification.model;

import com.xiaomi.jr.verification.VerifyBaseModel;

import okhttp3.MultipartBody;

/**
 * The commit of a provider-chosen liveness check: which provider (data source) ran and what it
 * produced.
 */
public class VerifyRequest extends VerifyBaseModel {
    /**
     * The data source of the running verification.
     */
    public int provider;
    /**
     * Holds the verifier's request type.
     */
    public int sdkVersion;
    public String extra;
    public String bizToken;
    public String data;
    public String aliyunBizId;
    public String tencentBizId;
    public MultipartBody.Part bestImage;
    public String delta;
    public MultipartBody.Part deltaFile;
}
