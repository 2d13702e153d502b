/*
 * Receives progress snapshots, each a new bean, during an upload.
 */
package com.android.jalvirex.framework.network.fileupload;

public interface OnUploadProgressFunc {
    public abstract void onProgress(UploadProgressBean uploadProgressBean);
}
