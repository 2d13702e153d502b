package com.xiaomi.passport.ui.presenter;

import android.content.Context;

import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.phonenum.data.AccountCertification;

import java.util.ArrayList;
import java.util.List;

import phone.number.PhoneNumberFlags;
import phone.number.PhoneNumberProviderFactory;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PhoneAutoLoginFragmentPresenter {
    /**
     * The certified phone numbers of the device as phone accounts; with no account server to ask,
     * each number is offered for registration. Null when the numbers can't be read.
     */
    public static List<PhoneAccount> getPhoneAccount(Context context, String sid, PhoneNumberFlags flags) {
        AccountCertification[] certifications;
        try {
            certifications = PhoneNumberProviderFactory.create(context).getAccountCertifications(context, sid, flags);
        } catch (RuntimeException e) {
            return null;
        }
        if (certifications == null) {
            return null;
        }
        List<PhoneAccount> accounts = new ArrayList<>();
        for (AccountCertification certification : certifications) {
            if (certification != null) {
                accounts.add(new PhoneAccount(certification, new PhoneAccount.RegisterUserInfo(0, null, null,
                        null, null, certification.phoneNumber, certification.token)));
            }
        }
        return accounts;
    }
}
