package phone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

/**
 * Maps SIM slots to subscription ids and back; -1 when there is none.
 */
public class SubscriptionHelper {
    public static final int INVALID = -1;

    @SuppressLint("MissingPermission")
    private static SubscriptionInfo findBySlot(Context context, int slotIndex) {
        // Without the needed permission the lookup throws SecurityException, and that is treated
        // as an empty slot.
        SubscriptionManager manager = SubscriptionManager.from(context);
        try {
            return manager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        } catch (SecurityException e) {
            return null;
        }
    }

    public static int getSubId(Context context, int slotIndex) {
        // Before API 22 there are no subscription ids, so the slot number is used as the id, and
        // the reverse holds in getSlotIndex.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return slotIndex;
        }
        SubscriptionInfo info = findBySlot(context, slotIndex);
        return info != null ? info.getSubscriptionId() : INVALID;
    }

    @SuppressLint("MissingPermission")
    public static int getSlotIndex(Context context, int subId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return subId;
        }
        try {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfo(subId);
            // An inactive or unknown id gives -1, the same as a permission failure.
            return info != null ? info.getSimSlotIndex() : INVALID;
        } catch (SecurityException e) {
            return INVALID;
        }
    }
}
