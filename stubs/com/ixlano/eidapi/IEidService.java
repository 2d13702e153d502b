// Stand-in for the first version of the system eID service interface (a device service this
// machine lacks). Stub.asInterface only returns a service living in this process. Not the vendor's
// code.
package com.ixlano.eidapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEidService extends IInterface {
    String DESCRIPTOR = "com.ixlano.eidapi.IEidService";

    int getVersion() throws RemoteException;

    byte[] getRandomData() throws RemoteException;

    byte[] geteIDIDCard(int type) throws RemoteException;

    byte[] geteIDInfo() throws RemoteException;

    String geteIDDesensitizedIDData(int type) throws RemoteException;

    String geteIDSecureIDData(String pin) throws RemoteException;

    String getSecureFaceData() throws RemoteException;

    String getSecureFaceData_ex(byte[] content, int picType) throws RemoteException;

    byte[] initSign(String content) throws RemoteException;

    String finishSign(long id, int pin) throws RemoteException;

    byte[] finishSign_ex(long id, int pin, byte[] content, int picType) throws RemoteException;

    boolean abortSign(long id) throws RemoteException;

    boolean clear(int id) throws RemoteException;

    int geteIDState() throws RemoteException;

    String applyeIDCertificate() throws RemoteException;

    String installeIDCertificate(String content) throws RemoteException;

    boolean haseIDCertificate() throws RemoteException;

    abstract class Stub extends Binder implements IEidService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEidService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A generated AIDL Stub would wrap a remote binder in a proxy; this one gives null.
            return local instanceof IEidService ? (IEidService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
