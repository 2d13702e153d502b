package com.norlatix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.norlatix.sdk.app.AccountProviderHolder;

/**
 * Gives the way to pay: the wallet's screens, or for instalments its web page when the app has no
 * instalment screen. The web pages take the account from the provider handed in here.
 */
public final class NorlatixFactory {
    private NorlatixFactory() {
    }

    public static INorlatix get(Activity activity, INorlatixAccountProvider provider) {
        // Defaults to the wallet's screens.
        return get(activity, provider, true);
    }

    /**
     * @param useApp true for the wallet's screens; the web checkout is only there for instalments,
     *               so false also pays in the app
     */
    public static INorlatix get(Activity activity, INorlatixAccountProvider provider, boolean useApp) {
        // Stored process-wide so the web page can read it later; every call replaces the provider
        // set before.
        AccountProviderHolder.set(provider);
        return Norlatix.get(activity);
    }

    public static ICreditInstallment getInstallment(Activity activity, INorlatixAccountProvider provider) {
        AccountProviderHolder.set(provider);
        Intent intent = new Intent(Norlatix.ACTION_INSTALLMENT).setPackage(activity.getPackageName());
        // The app's instalment screen is used when an activity in this package handles the action;
        // otherwise the web page is used.
        boolean inApp = activity.getPackageManager().resolveActivity(intent, 0) != null;
        return inApp ? new InstallmentAppImpl(activity) : new InstallmentWebImpl();
    }
}
