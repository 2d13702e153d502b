// Stand-in for the vendor framework's pre-M fingerprint support check (a device feature). The
// framework is present when its fingerprint delegate class can be loaded. Not the vendor's code.
package fingerprint.framework.compat;

import android.content.Context;

public class FingerprintSupport {
    private final Context mContext;

    public FingerprintSupport(Context context) {
        mContext = context;
    }

    public boolean isAvailable() {
        try {
            Class.forName("android.app.fingerprint.FingerprintDelegate");
            return mContext != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
