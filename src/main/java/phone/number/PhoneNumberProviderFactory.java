/*
 * Chooses PreferredPhoneNumberProvider when its isAvailable check passes, otherwise
 * FallbackPhoneNumberProvider, and builds a new instance on every call.
 */
package phone.number;

import android.content.Context;

/**
 * Create the suitable PhoneNumberProvier.
 */
public class PhoneNumberProviderFactory {

    public static PhoneNumberProvider create(Context cxt) {
        if (PreferredPhoneNumberProvider.isAvailable(cxt)) {
            return new PreferredPhoneNumberProvider();
        } else {
            return new FallbackPhoneNumberProvider();
        }
    }
}
