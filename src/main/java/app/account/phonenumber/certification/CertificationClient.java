package app.account.phonenumber.certification;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.AccountCertificationCache;
import com.xiaomi.phonenum.data.ActivationTokenStore;
import com.xiaomi.phonenum.data.PlainPhoneNumber;

import java.io.IOException;

import phone.util.SubscriptionHelper;
import phonenumber.obtain.Line1PhoneNumberObtainer;
import phonenumber.obtain.PhoneNumberObtainException;

/**
 * Certifies the phone number of a SIM: the number read from the SIM together with the activation
 * token saved for its slot. The certification is cached per slot.
 */
public class CertificationClient {
    private static volatile CertificationClient instance;

    private final Context context;

    private CertificationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CertificationClient getInstance(Context context) {
        if (instance == null) {
            synchronized (CertificationClient.class) {
                if (instance == null) {
                    instance = new CertificationClient(context);
                }
            }
        }
        return instance;
    }

    public AccountCertification requestCertification(int subId, String appId, String appKey)
            throws CertificationRequestException, IOException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new CertificationRequestException("appId and appKey are required");
        }
        int slot = SubscriptionHelper.getSlotIndex(context, subId);
        if (slot < 0) {
            throw new CertificationRequestException("no SIM for subId " + subId);
        }
        AccountCertification cached = AccountCertificationCache.getCertification(slot);
        if (cached != null && TextUtils.equals(cached.source, appId)) {
            return cached;
        }
        String token = ActivationTokenStore.getToken(context, slot);
        if (TextUtils.isEmpty(token)) {
            throw new CertificationRequestException("SIM in slot " + slot + " is not activated");
        }
        PlainPhoneNumber number;
        try {
            number = new Line1PhoneNumberObtainer().obtainPhoneNumber(context, subId);
        } catch (PhoneNumberObtainException e) {
            throw new CertificationRequestException(e.getMessage());
        }
        AccountCertification certification = new AccountCertification(slot, number.phoneNumber, token, appId);
        AccountCertificationCache.saveCertification(certification);
        return certification;
    }
}
