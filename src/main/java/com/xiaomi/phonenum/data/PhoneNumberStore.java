/*
 * Stores one phone number string per SIM slot in a private preferences file, through a
 * process-wide TimedPrefsCache keyed by the slot index as decimal text. Reads wrap the stored text
 * back into a PlainPhoneNumber for the requested slot.
 */
package com.xiaomi.phonenum.data;

import android.content.Context;

public class PhoneNumberStore {

    private static final String PREFS_NAME = "phone_number";
    private static volatile TimedPrefsCache instance;

    private static TimedPrefsCache getStore(Context context) {
        // Created once under the class lock; later calls reuse it whatever context they pass.
        if (instance == null) {
            synchronized (PhoneNumberStore.class) {
                if (instance == null) {
                    instance = new TimedPrefsCache(context, PREFS_NAME);
                }
            }
        }

        return instance;
    }

    public static PlainPhoneNumber getPhoneNumber(Context context, int slotIndex) {
        String phoneNumber = getStore(context).getValue(String.valueOf(slotIndex));
        // A slot with no stored number yields null rather than an empty object.
        if (phoneNumber == null) {
            return null;
        }
        return new PlainPhoneNumber(slotIndex, phoneNumber);
    }

    public static void savePhoneNumber(Context context, PlainPhoneNumber phoneNumber) {
        getStore(context).putValue(String.valueOf(phoneNumber.slotIndex), phoneNumber.phoneNumber);
    }
}
