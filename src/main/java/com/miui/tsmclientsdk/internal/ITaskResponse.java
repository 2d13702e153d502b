/*
 * Task callback contract: an id, progress updates, a Bundle result, or an error code and message;
 * every method may throw RemoteException.
 */
package com.miui.tsmclientsdk.internal;

import android.os.Bundle;
import android.os.RemoteException;

public interface ITaskResponse {
    String getId() throws RemoteException;

    void onError(int errorCode, String errorMsg) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onResult(Bundle result) throws RemoteException;
}
