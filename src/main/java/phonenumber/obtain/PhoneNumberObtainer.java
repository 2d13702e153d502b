/*
 * Contract for producing a plain phone number for one subscription id, throwing
 * PhoneNumberObtainException when it cannot.
 */
package phonenumber.obtain;

import android.content.Context;

import com.xiaomi.phonenum.data.PlainPhoneNumber;

/**
 * 获取明文手机号。
 */
public interface PhoneNumberObtainer {

    PlainPhoneNumber obtainPhoneNumber(Context context, int subId) throws PhoneNumberObtainException;
}
