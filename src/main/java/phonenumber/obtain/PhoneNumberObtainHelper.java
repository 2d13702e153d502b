/*
 * Collects one plain phone number per SIM slot. For each slot it maps the slot index to a
 * subscription id and reads any number already cached in PhoneNumberStore. If nothing is cached,
 * it runs the given obtainers in order until one succeeds and caches that result. The returned
 * array is indexed by SIM slot.
 */
package phonenumber.obtain;

import android.content.Context;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.phonenum.data.PhoneNumberStore;
import com.xiaomi.phonenum.data.PlainPhoneNumber;

import phone.info.PhoneInfoImpl;
import phone.util.SubscriptionHelper;

public class PhoneNumberObtainHelper {
    private static final String TAG = "PhoneNumberObtainHelper";

    /**
     * 传入的{@link PhoneNumberObtainer}数组表示获取明文手机号的方式。
     * <p>先尝试从{@link PhoneNumberStore}中获取，如果获取不到再依次从传入的{@link PhoneNumberObtainer}数组中尝试获取，
     * 如果成功则将获取到的明文手机号写入{@link PhoneNumberStore}。
     * 如果最终还是获取不到，则该数组中该位置的值为null。</p>
     */
    public static PlainPhoneNumber[] obtainPlainPhoneNumbers(Context context, PhoneNumberObtainer... obtainers) {
        int simCount = PhoneInfoImpl.getInstance(context).getSimCount();
        // A slot keeps null when its subId is invalid, or when nothing is cached and no obtainer
        // succeeds. For example, with two SIMs where only slot 1 resolves, the result is [null,
        // number].
        PlainPhoneNumber[] plainPhoneNumbers = new PlainPhoneNumber[simCount];
        for (int simIndex = 0; simIndex < simCount; simIndex++) {
            int subId = SubscriptionHelper.getSubId(context, simIndex);
            // A subId of -1 marks a slot with no usable subscription; the slot is skipped without
            // reading or writing the store.
            if (subId == -1) {
                AccountLog.e(TAG, "getPlainPhoneNumbers invalid subId for simIndex=" + simIndex);
                continue;
            }
            PlainPhoneNumber plainPhoneNumber = PhoneNumberStore.getPhoneNumber(context, subId);
            if (plainPhoneNumber == null) {
                for (PhoneNumberObtainer obtainer : obtainers) {
                    try {
                        plainPhoneNumber = obtainer.obtainPhoneNumber(context, subId);
                        // Saving right after success means the next call for this subId is served
                        // from the store and skips the obtainers.
                        PhoneNumberStore.savePhoneNumber(context, plainPhoneNumber);
                        // 如果一个方案拿到,则跳到下一个sim卡
                        break;
                    } catch (PhoneNumberObtainException e) {
                        // 如果一个方案拿不到,则使用下一个方案
                        AccountLog.e(TAG, "getPlainPhoneNumbers failed simIndex=" + simIndex + ", subId=" + subId, e);
                    }
                }
            }
            plainPhoneNumbers[simIndex] = plainPhoneNumber;
        }
        return plainPhoneNumbers;
    }
}
