package phone.number;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.PlainPhoneNumber;

/**
 * 手机号信息提供者，可获取手机号认证信息，也可以保存认证信息。
 */
public interface PhoneNumberProvider {
    /**
     * 获取存储的手机号对象。
     *
     * @param flags 见{@link PhoneNumberFlags}。
     */
    PlainPhoneNumber[] getPlainPhoneNumbers(
            Context cxt, String userId, PhoneNumberFlags flags);

    /**
     * 获取存储的手机号详细信息。
     *
     * @param flags 见{@link PhoneNumberFlags}。
     */
    AccountCertification[] getAccountCertifications(
            Context cxt, String userId, PhoneNumberFlags flags);

    /**
     * 保存或更新手机号详细信息。
     */
    void saveCertification(
            Context cxt, String userId, AccountCertification phoneAccount);
}
