package com.xiaomi.jr.personaldata.provider;

/**
 * The service that personal data is uploaded to. Every call is synchronous.
 */
public interface Provider {
    /**
     * Gets every authorized type at once; false stops the upload of all of them.
     */
    boolean isSupported(int[] types);

    /**
     * How far the data of a type has been uploaded; the next upload goes on from there.
     */
    long fetchUploadProgress(int type);

    boolean isLoggedIn();

    /**
     * The uploader passes the current time as the progress mark.
     */
    boolean uploadPersonalData(int type, String jsonData, long progress);

    PersonalData fetchPersonalData();
}
