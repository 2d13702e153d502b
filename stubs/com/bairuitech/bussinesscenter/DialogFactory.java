// Stand-in for the AnyChat demo business-center classes (com.bairuitech.bussinesscenter), which Maven
// Central does not serve: only the members the account-opening code calls.
package com.bairuitech.bussinesscenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Call dialogs (1 calling, 5 call ended ...): a plain message dialog for the call. */
public class DialogFactory {
    private static final DialogFactory INSTANCE = new DialogFactory();
    private static int currentDialogId = -1;

    public static DialogFactory getDialogFactory() {
        return INSTANCE;
    }

    public static int getCurrentDialogId() {
        return currentDialogId;
    }

    public Dialog getDialog(int dialogId, Object userId, Context context, boolean cancelable) {
        currentDialogId = dialogId;
        return new AlertDialog.Builder(context).setMessage(String.valueOf(userId)).setCancelable(cancelable).create();
    }
}
