package com.syvonix.lib.applet.rest.model;

/** The decrypted content of an encrypted answer: the request's uuid and the data. */
public class DecryptInfo<T> {

    /**
     * Both fields are null when EncryptInfo.decryptInfo fails, so a null uuid marks a failed
     * decryption.
     */
    private final String uuid;
    private final T data;

    public DecryptInfo(String uuid, T data) {
        this.uuid = uuid;
        this.data = data;
    }

    public String getUuid() {
        return uuid;
    }

    public T getData() {
        return data;
    }
}
