/*
 * Answers device and SIM questions for a subscription id by reading values through
 * PrivacyDataMaster or TelephonyManager. The per-SIM reads are all routed through the protected
 * getters. The two SimInfo builders and hasSim rely on those getters, so a subclass that overrides
 * one getter changes all three. The TelephonyManager lookups branch on SDK level. API 24 and later
 * use public calls, API 21 to 23 call methods by name through reflection, and older releases fall
 * back to device-wide answers. The only state is the held Context.
 */
package phone.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.xiaomi.account.privacy_data.lib.ReflectionCalls;
import com.xiaomi.account.privacy_data.master.PrivacyDataMaster;
import com.xiaomi.account.privacy_data.master.PrivacyDataType;
import com.xiaomi.accountsdk.utils.AccountLog;

import phone.data.SimInfo;
import phone.util.SubscriptionHelper;

public class PhoneInfoImpl implements PhoneInfoProvider {
    private static final  String TAG = "PhoneInfo";
    /**
     * getInstance stores the application context, while the public constructor keeps whatever
     * context it receives, and instances built with it are not shared.
     */
    protected Context context;

    /**
     * volatile makes the fully built instance visible to threads that read it in the unlocked
     * first check.
     */
    private static volatile PhoneInfoImpl INSTANCE;
    /**
     * Only the context from the call that creates the instance is used; later context arguments
     * are ignored.
     */
    public static PhoneInfoImpl getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PhoneInfoImpl.class) {
                // Rechecked under the lock so two threads that both pass the first check still
                // create only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new PhoneInfoImpl(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public PhoneInfoImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isMobileDataEnabled() {
        // parseBoolean gives true only for "true" in any letter case; null or any other text
        // counts as disabled.
        return Boolean.parseBoolean(PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.MOBILE_DATA_ENABLE));
    }

    @Override
    @SuppressLint("HardwareIds")
    public String getDeviceIdentifier() {
        // Unlike the per-SIM reads, which use forceGet, this read uses get.
        return PrivacyDataMaster.get(this.context,  PrivacyDataType.DEVICE_ID);
    }

    @Override
    public boolean isMobileDataEnabled(int subId) {
        return Boolean.parseBoolean(PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.MOBILE_DATA_ENABLE, String.valueOf(subId)));
    }

    @Override
    public int getPhoneType(int subId) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 24, createForSubscriptionId returns a manager bound to subId, so the type
        // belongs to that subscription.
        if (sdkVersion >= 24) {
            return telephonyManager.createForSubscriptionId(subId).getPhoneType();
        } else if (sdkVersion >= 21) {
            // A null reflective result becomes 0, the value of TelephonyManager.PHONE_TYPE_NONE.
            Object result = ReflectionCalls.callMethod(telephonyManager, "getCurrentPhoneType", subId);
            return result == null ? 0 : (int)result;
        } else {
            // Before API 21, subId is ignored and the default phone's type is returned.
            return telephonyManager.getPhoneType();
        }
    }

    @Override
    public SimInfo getSimInfo(int subId) {
        // Values read before a SecurityException are kept.
        String iccid = null;
        String imsi = null;
        String line1Number = null;
        // Example: if getImsi throws, iccid keeps its value while imsi and line1Number stay null.
        try {
            iccid = getIccid(subId);
            imsi = getImsi(subId);
            line1Number = getLine1Number(subId);
        } catch (SecurityException e) {
            AccountLog.e(TAG, "tryGetSimForSubId", e);
        }
        // getMccmnc runs outside the try, so a SecurityException from it reaches the caller.
        return new SimInfo(iccid, imsi, getMccmnc(subId), line1Number);
    }

    @Override
    public SimInfo getCompleteSimInfo(int subId) {
        // All four reads run before the null check and none is guarded, so a SecurityException
        // propagates; hasSim is the caller that catches it.
        String iccid = getIccid(subId);
        String imsi = getImsi(subId);
        String mccmnc = getMccmnc(subId);
        String line1Number = getLine1Number(subId);
        // Only iccid and imsi are required; mccmnc and line1Number may be null in the result.
        if (iccid == null || imsi == null) {
            return null;
        }
        return new SimInfo(iccid, imsi, mccmnc, line1Number);
    }

    @Override
    public String getDeviceId() {
        return getDeviceIdentifier();
    }

    /**
     * Each protected getter passes subId as a decimal string; for example, 2 becomes "2".
     */
    protected String getIccid(int subId) {
        return PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.ICCID, String.valueOf(subId));
    }

    protected String getImsi(int subId) {
        return PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.IMSI, String.valueOf(subId));
    }

    protected String getLine1Number(int subId) {
        return PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.LINE_1_NUMBER, String.valueOf(subId));
    }

    protected String getMccmnc(int subId) {
        return PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.MCCMNC, String.valueOf(subId));
    }

    @Override
    public int getSlotIndex(int subId) {
        return SubscriptionHelper.getSlotIndex(this.context, subId);
    }

    @Override
    public boolean hasSim(int subId) {
        try {
            // A SIM counts as present only when both ICCID and IMSI can be read without a
            // SecurityException.
            return getCompleteSimInfo(subId) != null;
        } catch (SecurityException e) {
            AccountLog.e(TAG, "hasSim", e);
            return false;
        }
    }

    @Override
    public int getSimCount() {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 24) {
            // getPhoneCount reports the device's phone slot count, not the number of inserted
            // cards.
            return telephonyManager.getPhoneCount();
        } else if (sdkVersion >= 21) {
            // On API 21 to 23, a method named getSimCount is called by reflection, and a null
            // result becomes 0.
            Object result = ReflectionCalls.callMethod(telephonyManager, "getSimCount");
            return result == null ? 0 : (int)result;
        } else {
            // Releases before API 21 are assumed to have a single SIM.
            return 1;
        }
    }

    @Override
    public String getNetworkMccmnc(int subId) {
        return PrivacyDataMaster
                .forceGet(this.context, PrivacyDataType.NETWORK_MCCMNC, String.valueOf(subId));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Checks the permission for this process's own pid and uid, not for a calling process.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
