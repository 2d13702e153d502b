package phone.number;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.AccountCertificationCache;
import com.xiaomi.phonenum.data.PlainPhoneNumber;

import java.util.ArrayList;
import java.util.List;

import phone.info.PhoneInfoImpl;
import phonenumber.obtain.Line1PhoneNumberObtainer;
import phonenumber.obtain.PhoneNumberObtainHelper;

/**
 * Phone numbers read by the app itself (the SIMs' line 1 numbers), and the certifications saved
 * for them in this process. Used when the system phone-number service is absent.
 */
public class FallbackPhoneNumberProvider implements PhoneNumberProvider {
    @Override
    public PlainPhoneNumber[] getPlainPhoneNumbers(Context cxt, String userId, PhoneNumberFlags flags) {
        // userId and flags do not narrow the result here.
        return PhoneNumberObtainHelper.obtainPlainPhoneNumbers(cxt, new Line1PhoneNumberObtainer());
    }

    @Override
    public AccountCertification[] getAccountCertifications(Context cxt, String userId, PhoneNumberFlags flags) {
        List<AccountCertification> certifications = new ArrayList<>();
        // Slots run from 0 to the SIM count minus one. With no SIM the array is empty.
        int simCount = PhoneInfoImpl.getInstance(cxt).getSimCount();
        for (int slot = 0; slot < simCount; slot++) {
            AccountCertification certification = AccountCertificationCache.getCertification(slot);
            // Slots with nothing cached are skipped, so array positions need not match slot
            // numbers.
            if (certification != null) {
                certifications.add(certification);
            }
        }
        return certifications.toArray(new AccountCertification[0]);
    }

    @Override
    public void saveCertification(Context cxt, String userId, AccountCertification phoneAccount) {
        // Saved without regard to the context or userId.
        AccountCertificationCache.saveCertification(phoneAccount);
    }
}
