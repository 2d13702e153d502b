// Stand-in for the secure-element (TSM) client SDK's response callback interface. Not the vendor's code.
package com.miui.tsmclientsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiTsmResponse extends IInterface {
    String getId() throws RemoteException;

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMsg) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    abstract class Stub extends Binder implements IMiTsmResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
