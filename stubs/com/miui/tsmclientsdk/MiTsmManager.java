// Stand-in for the secure-element (TSM) client SDK's manager. This machine has no secure element
// and no TSM service, so every request is answered with ERROR_NO_SERVICE. Not the vendor's code.
package com.miui.tsmclientsdk;

import android.app.Activity;
import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import com.miui.tsmclientsdk.internal.ServiceTask;

public class MiTsmManager {
    public static final int ERROR_NO_SERVICE = -2;
    private static final MiTsmManager INSTANCE = new MiTsmManager();

    public static MiTsmManager getInstance() {
        return INSTANCE;
    }

    public static boolean canOpenTSMSettings(Context context) {
        return false;
    }

    public int isTSMServiceAvailable(Context context) {
        return ERROR_NO_SERVICE;
    }

    public ServiceTask<IInterface> isBankCardAvailable(Context context) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> syncBankCardStatus(Context context) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> getCPLC(Context context) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> isNorlatixAvailable(Context context) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> getCardsState(Context context) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> getTransCardState(Context context) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> getCardsQuantity(Context context, MiTsmConstants.CardType type) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> manageBankCard(Activity activity, String cardId,
            MiTsmConstants.OperationType type) {
        return unavailable(activity);
    }

    public ServiceTask<IInterface> addNorlatix(Context context, String enrollInfo) {
        return unavailable(context);
    }

    public ServiceTask<IInterface> loadNorlatixCard(Context context, String loadInfo) {
        return unavailable(context);
    }

    private ServiceTask<IInterface> unavailable(Context context) {
        return new ServiceTask<IInterface>(context) {
            {
                try {
                    getResponse().onError(ERROR_NO_SERVICE, "tsm service not available");
                } catch (RemoteException ignored) {
                    // a local response does not throw
                }
            }
        };
    }
}
