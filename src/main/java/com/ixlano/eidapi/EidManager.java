/*
 * Binds to an eID system service over Android binder and forwards every API call to it, preferring
 * the action ending in _V2 and falling back to the older action only when the V2 service can't be
 * resolved. The constructor starts the bind and blocks briefly; the ServiceConnection callbacks
 * then set the shared connected flag under the lock and store the matching proxy in mService_V2 or
 * mService. On disconnect or binder death the proxy is cleared and the bind is retried. Each
 * public method first checks isSupporteID and often a minimum getVersion value, then calls the V2
 * proxy if set (accepting data only when resultCode is 0) or else the V1 proxy. Remote failures
 * are logged and turn into null, false or a fixed int sentinel rather than exceptions.
 */
package com.ixlano.eidapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Concrete manager that keeps one binding and two possible service proxies; all remote calls go
 * through whichever proxy is non-null, V2 first.
 */
public class EidManager extends AbstractEidManager {
    private final String TAG = "eID-manager";
    /**
     * Intent action for the older service interface, tried in bindService only when the V2 action
     * can't be resolved to a platform-signed service.
     */
    private String ACTION_V1 = "com.ixlano.eid.EidService";
    /**
     * Intent action for the newer service interface, tried first on every bind and rebind.
     */
    private String ACTION_V2 ="com.ixlano.eid.EidService_V2";

    private Context mContext;
    /**
     * Both proxies are volatile because binder callbacks write them while API callers on other
     * threads read them; the V2 proxy takes precedence whenever it is set.
     */
    private volatile IEidService mService;
    private volatile IEidService_V2 mService_V2;

    private final int CONNECT_MAX_COUNT = 5;
    /**
     * Counts rebind attempts made from onServiceDisconnected; reset to 0 on each successful
     * connection, so it limits only consecutive failed reconnects.
     */
    private int times = 0;

    /**
     * Written only inside synchronized(lock) by the connection callbacks, and read by isSupporteID
     * and waitUntilConnected.
     */
    private boolean connected = false;
    final private Object lock = new Object();

    /**
     * The bind runs inside the constructor, so construction can block for the wait in
     * waitUntilConnected; if the connection arrives later, calls made in the meantime see
     * isSupporteID return false.
     */
    public EidManager(Context context) {
        Log.i(TAG, "eid-manager-3.7");
        mContext = context;
        bindService(context);
    }

    /**
     * Turns an implicit service intent into an explicit one, returning null unless exactly one
     * service matches and its package carries the platform-key private flag; the result is what
     * bindService passes to Context.bindService.
     */
    private Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        // Flags 0 means no extra resolution filters; zero or several matches both lead to the null
        // return below.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            Log.i(TAG, "can't resolve info by implictIntent");
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Log.i(TAG, "name : " + packageName);
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

            if(packageInfo == null){
                Log.i(TAG, "can't get PackageInfo from " + packageName);
                return null;
            }
            Log.i(TAG, "flags : " + packageInfo.applicationInfo.flags);
            // Only logged; acceptance depends on the private-flag check that follows, not on this
            // system-app bit.
            Log.i(TAG, "system app ? " + ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1));

            Log.i(TAG, "private flags : " + packageInfo.applicationInfo.privateFlags);
            // 0x100000: hidden ApplicationInfo.PRIVATE_FLAG_SIGNED_WITH_PLATFORM_KEY
            Log.i(TAG, "platform key ? " + ((packageInfo.applicationInfo.privateFlags & 0x100000) == 0x100000));

            // A matching service whose package lacks the platform-key bit is rejected, so
            // bindService falls through to the V1 action or binds nothing.
            if((packageInfo.applicationInfo.privateFlags & 0x100000) != 0x100000 ){
                Log.e(TAG, "warning 3th app without platform key signed.");
                return null;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return null;
        }

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }


    /**
     * Returns the value of Context.bindService, which only says the bind request was accepted, not
     * that the connection callback has run; it is also reused by the disconnect and death handlers
     * to rebind.
     */
    protected boolean bindService(Context context) {
        boolean ret = false;

        Log.i(TAG, "first try to bind EidService_V2");
        Intent implicitIntent = new Intent(ACTION_V2);
        // If this resolution fails, the V1 action is tried; a SecurityException from binding V2
        // does not trigger the V1 fallback.
        Intent explicitIntent = createExplicitFromImplicitIntent(context, implicitIntent);
        if (explicitIntent != null) {

            try {
                // BIND_AUTO_CREATE makes the system start the service if it isn't running.
                ret = mContext.bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
                Log.i(TAG, "bindService EidService_V2 success.");
                try {
                    // Blocks up to the timeout in waitUntilConnected so the constructor usually
                    // returns with a proxy already stored.
                    waitUntilConnected();
                }catch (InterruptedException ex){
                    Log.e(TAG, ex.toString());
                }

            }catch (SecurityException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "bindService EidService_V2 fail, so try to bind EidService");
            implicitIntent = new Intent(ACTION_V1);
            explicitIntent = createExplicitFromImplicitIntent(context, implicitIntent);
            if (explicitIntent != null) {

                try {
                    ret = mContext.bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
                    Log.i(TAG, "bindService EidService success.");
                    try {
                        waitUntilConnected();
                    }catch (InterruptedException ex){
                        Log.e(TAG, ex.toString());
                    }
                }catch (SecurityException e) {
                    Log.e(TAG, e.toString());
                }

            }
        }

        return ret;
    }

    /**
     * Receives connection events for whichever service was bound; the component's class name
     * decides which proxy field is set or cleared.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            String classname = className.getClassName();
            Log.i(TAG, classname + " onServiceConnected");

            // Sets connected and wakes any thread waiting in waitUntilConnected before the proxy
            // is stored, so a woken caller may briefly still see both proxies null.
            synchronized (lock) {
                connected = true;
                lock.notifyAll();
            }

            try {
                // Registers for binder death first; if this throws RemoteException, the proxy
                // assignment below is skipped and is not stored.
                service.linkToDeath(mDeathRecipient, 0);
                boolean is_v2 = false;
                // The interface type is chosen purely by whether the service class name contains
                // EidService_V2; any other name is treated as the V1 interface.
                if(classname.contains("EidService_V2")) {
                    is_v2 = true;
                }
                if(is_v2 == true) {
                    mService_V2 = IEidService_V2.Stub.asInterface(service);
                } else {
                    mService = IEidService.Stub.asInterface(service);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, "Binding DeathRecipient is error, RemoteException:" + ex.toString());
            }

            // A successful connection restarts the reconnect budget used in onServiceDisconnected.
            times = 0;
            Log.i(TAG, "Binding is done - Service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            String classname = name.getClassName();
            Log.i(TAG, classname + " onServiceDisconnected");

            // Clearing connected makes isSupporteID return false immediately, even if the other
            // proxy field is still set.
            synchronized (lock) {
                connected = false;
                lock.notifyAll();
            }

            boolean is_v2 = false;
            if(classname.contains("EidService_V2")) {
                is_v2 = true;
            }
            if(is_v2 == true) {
                mService_V2 = null;
            } else {
                mService = null;
            }

            // Each disconnect without an intervening connection uses one attempt; with
            // CONNECT_MAX_COUNT 5, times goes 0 to 5 over five rebinds and the sixth such
            // disconnect stops retrying.
            if (times < CONNECT_MAX_COUNT) {
                times++;
                bindService(mContext);
            }
        }
    };

    /**
     * On remote process death, unlinks and nulls both proxies and rebinds unconditionally, without
     * consulting or changing the retry counter.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (mService_V2 != null) {
                mService_V2.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mService_V2 = null;
            }
            if (mService != null) {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mService = null;
            }

            bindService(mContext);
        }

    };

    /**
     * The service packs the major version in the low byte and the minor in the next byte; only the
     * major is returned, and 0 means not connected or the remote call failed.
     */
    @Override
    public int getVersion() {
        Log.i(TAG, "getVersion");
        int ret = 0;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid version.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                ret = mService_V2.getVersion();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.getVersion();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        // Example: a raw value of 0x0203 gives major 0x03 and minor 0x02, logs version:3.2 and
        // returns 3.
        int major = (ret & 0xff);
        int minor = (ret >> 8) & 0xff;
        Log.i(TAG, "version:"+major+"."+minor);
        return major;
    }

    /**
     * Returns the service's random bytes as a hex string via Utils.BytesTohexString, or null when
     * not connected, when the major version is 2 or lower, or when the call fails.
     */
    @Override
    public String getRandomData() {
        Log.i(TAG, "getRandomData");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        // getVersion makes its own remote call, so gated methods make two binder calls; a failed
        // version call returns 0 and blocks the operation.
        if (getVersion() <= 2) {
            Log.w(TAG, "service version is too low, unsupported.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.getRandomData();
                if(value.resultCode == 0) {
                    ret = Utils.BytesTohexString(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = Utils.BytesTohexString(mService.getRandomData());
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Builds a SeIDIDCard from the service's bytes; the V2 path returns null unless resultCode is
     * 0, while the V1 path wraps whatever array comes back.
     */
    @Override
    public SeIDIDCard geteIDIDCard(int opt) {
        Log.i(TAG,"geteIDIDCard");
        SeIDIDCard ret  = null;

        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (mService_V2 != null) {
            try {
                EidResult content = mService_V2.geteIDIDCard(opt);
                if(content.resultCode == 0) {
                    ret = new SeIDIDCard(content.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                byte[] content = mService.geteIDIDCard(opt);
                ret = new SeIDIDCard(content);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Same pattern as geteIDIDCard: V2 data is accepted only on resultCode 0, and V1 bytes are
     * wrapped directly in SeIDInfo.
     */
    @Override
    public SeIDInfo geteIDInfo() {
        Log.i(TAG, "geteIDInfo");
        SeIDInfo ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult content = mService_V2.geteIDInfo();
                if(content.resultCode == 0) {
                    ret = new SeIDInfo(content.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                byte[] content = mService.geteIDInfo();
                ret = new SeIDInfo(content);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Requires major version 3 or higher; the V2 bytes become a String via new String(byte[]),
     * which uses the platform default charset.
     */
    @Override
    public String geteIDDesensitizedIDData(int opt) {
        Log.i(TAG, "geteIDDesensitizedIDData");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (getVersion() <= 2) {
            Log.w(TAG, "service version is too low, unsupported.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.geteIDDesensitizedIDData(opt);
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.geteIDDesensitizedIDData(opt);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * The pin goes to the service unchanged; the same version gate and byte-to-String decoding as
     * geteIDDesensitizedIDData apply.
     */
    @Override
    public String geteIDSecureIDData(String pin) {
        Log.i(TAG, "geteIDSecureIDData");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (getVersion() <= 2) {
            Log.w(TAG, "service version is too low, unsupported.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.geteIDSecureIDData(pin);
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.geteIDSecureIDData(pin);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Uses the service's own camera capture; unlike the other gated methods, a low version only
     * logs a warning and the call still goes ahead.
     */
    @Override
    public String getSecureFaceData() {
        Log.i(TAG, "getSecureFaceData by secure camera");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (getVersion() <= 3) {
            Log.w(TAG, "service version is too low, maybe get invalid data.");
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.getSecureFaceData();
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.getSecureFaceData();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Starts a signing session; the returned SessionResult carries the session data whose id is
     * later passed to finishSign, abortSign or confirmByTui.
     */
    @Override
    public SessionResult initSign(String content) {
        Log.i(TAG, "initSign");
        SessionResult ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.initSign(content);
                if(value.resultCode == 0) {
                    ret = new SessionResult(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG,ex.toString());
            }
        } else {
            try {
                byte[] value = mService.initSign(content);
                ret = new SessionResult(value);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * The pin parameter is what the abstract declaration calls extInfo, passed through unchanged;
     * V2 output is hex-encoded, while V1 returns the service's string as is.
     */
    @Override
    public String finishSign(long id, int pin) {
        Log.i(TAG, "finishSign");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.finishSign(id, pin);
                if(value.resultCode == 0) {
                  ret = Utils.BytesTohexString(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.finishSign(id, pin);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Defaults the picture type to JPEG_PICTURE, 4, which passes the version check in the
     * four-argument overload.
     */
    @Override
    public String finishSign(long id, int pin, byte[] content) {
        Log.i(TAG, "finishSign with picture default type jpg");
        return finishSign(id, pin, content, JPEG_PICTURE);
    }

    /**
     * Requires major version 2 or higher; both paths hex-encode the returned bytes, but only the
     * V2 path checks resultCode before accepting them.
     */
    @Override
    public String finishSign(long id, int pin, byte[] content, int picType) {
        Log.i(TAG, "finishSign with picture");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (getVersion() < 2) {
            Log.e(TAG, "version is too low, unsupported.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.finishSignEx(id, pin, content, picType);
                if(value.resultCode == 0) {
                    ret = Utils.BytesTohexString(value.exportData);
                }
            } catch (RemoteException ex) {
              Log.e(TAG, ex.toString());
            }
        } else {
            try {
                 byte[] value = mService.finishSign_ex(id, pin, content, picType);
                 ret = Utils.BytesTohexString(value);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Returns false when not connected or when the remote call fails, so false does not
     * distinguish a refused abort from a missing service.
     */
    @Override
    public boolean abortSign(long id) {
        Log.i(TAG, "abortSign");
        boolean ret = false;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (mService_V2 != null) {
            try {
                ret = mService_V2.abortSign(id);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.abortSign(id);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Requires major version 2 or higher; the id here is an int, unlike the long session id used
     * by the sign methods.
     */
    @Override
    public boolean clear(int id) {
        Log.i(TAG, "clear");
        boolean ret = false;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (getVersion() < 2) {
            Log.e(TAG, "service version is too low, unsupported.");
            return ret;
        }
        if (mService_V2 != null) {
            try {
                ret = mService_V2.clear(id);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.clear(id);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Starts with 0xFF and returns it unchanged when not connected, when the major version is
     * below 3, when only the V1 proxy is bound, or when the call fails, since no V1 path exists
     * here.
     */
    @Override
    public int confirmByTui(long id) {
        Log.i(TAG, "confirmByTui");
        int ret = 0xFF;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (getVersion() < 3) {
            Log.w(TAG, "service version is too low, unsupported.");
            return ret;
        }
        if (mService_V2 != null) {
            try {
                ret = mService_V2.confirmByTui(id);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * 0x2F is returned when there is no usable connection or when the remote call fails; otherwise
     * the service's state code is passed through.
     */
    @Override
    public int geteIDState() {
        Log.i(TAG, "geteIDState");
        int ret = 0x2F;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                ret = mService_V2.geteIDState();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.geteIDState();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * The V2 result bytes are decoded with the default charset only on resultCode 0; the V1 string
     * is returned directly.
     */
    @Override
    public String applyeIDCertificate() {
        Log.i(TAG, "applyeIDCertificate");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.applyeIDCertificate();
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.applyeIDCertificate();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * The certificate content is forwarded untouched; same result handling as applyeIDCertificate.
     */
    @Override
    public String installeIDCertificate(String content) {
        Log.i(TAG, "installeIDCertificate");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.installeIDCertificate(content);
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.installeIDCertificate(content);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * A false result covers no certificate, no connection and a failed call alike.
     */
    @Override
    public boolean haseIDCertificate() {
        Log.i(TAG, "haseIDCertificate");
        boolean ret = false;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                ret = mService_V2.haseIDCertificate();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.haseIDCertificate();
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Defaults to JPEG_PICTURE so callers without a format choice get a format accepted by
     * checkPictureType.
     */
    @Override
    public String getSecureFaceData(byte[] content) {
        Log.i(TAG, "getSecureFaceData with default jpg type");
        return getSecureFaceData(content, JPEG_PICTURE);
    }

    /**
     * Validates picType locally before any remote call; V2 routes to getNoneSecureFaceData and V1
     * to getSecureFaceData_ex, both with the caller's content and type.
     */
    @Override
    public String getSecureFaceData(byte[] content, int picType) {
        Log.i(TAG, "getSecureFaceData type=" + picType);
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (!checkPictureType(picType)) {
            Log.e(TAG, "unsupported picture format.");
            return ret;
        }


        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.getNoneSecureFaceData(content, picType);
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                // RemoteException on this V2 path is logged at info level, unlike the error level
                // used elsewhere.
                Log.i(TAG, ex.toString());
            }
        } else {
            try {
                ret = mService.getSecureFaceData_ex(content, picType);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Only available with major version 4 or higher and only through the V2 proxy; with only V1
     * bound, null is returned.
     */
    @Override
    public String processCommand(byte[] content, int msType) {
        Log.i(TAG, "processCommand");
        String ret = null;
        if (isSupporteID() == false) {
            Log.w(TAG, "no connected service, invalid value.");
            return ret;
        }
        if (getVersion() <= 3) {
            Log.w(TAG, "service version is too low, unsupported.");
            return ret;
        }

        if (mService_V2 != null) {
            try {
                EidResult value = mService_V2.processCommand(content, msType);
                if(value.resultCode == 0) {
                    ret = new String(value.exportData);
                }
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return ret;
    }

    /**
     * Accepts exactly the four picture constants; for example type 4 matches JPEG_PICTURE and
     * returns true, while 0 or 5 return false.
     */
    private boolean checkPictureType(int type) {
        boolean ret = false;
        int[] picType = { YUV_PICTURE, BMP_PICTURE, PNG_PICTURE, JPEG_PICTURE };
        for (int pictype : picType) {
            if (pictype == type) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Performs a single timed wait of up to 800 ms; it returns after a notify, a timeout or a
     * spurious wakeup alike, so callers must still check isSupporteID afterwards.
     */
    private void waitUntilConnected() throws InterruptedException {
        if(connected == false){
          synchronized (lock) {
              lock.wait(800);
              Log.i(TAG, "wait 800ms for connect service");
          }
        }
    }

    /**
     * True only when at least one proxy is stored and the connected flag is set; every public API
     * method uses this as its first gate.
     */
    @Override
    public boolean  isSupporteID() {
      if(mService_V2 == null && mService == null) {
        return false;
      }
      if(connected == false) {
        return false;
      }
      return true;
    }

    /**
     * Unbinding is tied to garbage collection, so the binding stays alive for as long as this
     * manager is reachable and until the collector finalizes it.
     */
    @Override
    protected void finalize() throws Throwable
    {
      Log.i(TAG, "finalize unbindService.");
      super.finalize();
      mContext.unbindService(mConnection);
    }

}
