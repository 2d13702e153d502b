/*
 * Receives the one final response of an upload: success, server failure or local error.
 */
package com.android.jalvirex.framework.network.fileupload;

public interface OnCallBackFunc {
    public abstract void onCallback(FileUploadResp resp);
}
