package phonenumber.obtain;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.phonenum.data.PlainPhoneNumber;

import phone.info.PhoneInfoImpl;

/**
 * 此类用于获取line1number中的明文手机号。
 */
public class Line1PhoneNumberObtainer implements PhoneNumberObtainer {
    private static final String TAG = "Line1PhoneNumberObtainer";

    @Override
    public PlainPhoneNumber obtainPhoneNumber(Context context, int subId) throws PhoneNumberObtainException{
        String line1Number = PhoneInfoImpl.getInstance(context).getSimInfo(subId).line1Number;
        // Null and empty both count as missing. In that case the method throws
        // PhoneNumberObtainException, and PhoneNumberObtainHelper moves on to its next obtainer.
        if (!TextUtils.isEmpty(line1Number)) {
            AccountLog.i(TAG, "get plain phone number from line1number succeed");
            return new PlainPhoneNumber(subId, line1Number);
        }
        throw new PhoneNumberObtainException("empty line1number for subId=" + subId);
    }
}
