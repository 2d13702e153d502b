package com.xiaomi.jr.verification.api;

import com.xiaomi.jr.verification.VerifyBaseModel;

import okhttp3.MultipartBody;

/**
 * A verifier's material as multipart parts: type, best image, environment image and delta.
 */
public class VerifyRequest extends VerifyBaseModel {
    /**
     * Read by the request parser: type goes to sdkVersion, imagePart to bestImage and delta to
     * delta.
     */
    public int type;
    public MultipartBody.Part imagePart;
    public MultipartBody.Part imageEnvPart;
    public String delta;
}
