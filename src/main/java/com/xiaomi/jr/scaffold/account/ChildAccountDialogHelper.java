/*
 * Decides whether to show the child-account bottom dialog and shows it under the
 * CHILD_ACCOUNT_HINT tag, which DialogManager also uses to tell whether one is already up.
 * showChildAccountDialog returns true when the dialog is already showing or has just been shown.
 * It returns false for a logged-out or non-child account. Each debug log goes through the logging
 * aspect as a closure paired with a static join-point part; both parts are built in the static
 * initializer. One dialog button posts an app exit and the other hands the application context to
 * a registered handler; both report the click to the analytics tracker.
 */
package com.xiaomi.jr.scaffold.account;

import android.content.Context;
import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountManagerApi;
import com.xiaomi.jr.common.HandlerRegistry;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.scaffold.R;
import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChildAccountDialogHelper {
    /**
     * The same tag names the dialog and drives the isShowing check; if the two differ, repeated
     * calls would stack duplicate dialogs.
     */
    public static final String CHILD_ACCOUNT_HINT = "child_account_hint";
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("MiFiChildAccount.java", ChildAccountDialogHelper.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 22);
        ajc$tjp_1 = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 27);
    }

    static final void logChildDialogPopup(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    public static boolean showChildAccountDialog(Context context) {
        // Checked before the account so that a repeated call while the dialog is up only logs and
        // still returns true.
        if (DialogManager.isShowing(CHILD_ACCOUNT_HINT)) {
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, null, null, "MiFiChildAccount dialog is showing", options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            ChildHintLogClosure childHintLogClosure = new ChildHintLogClosure(new Object[]{"MiFiChildAccount dialog is showing", options, joinPoint});
            try {
                // Unlike AccountProvider, a logging failure here is rethrown unchecked, so it
                // aborts the call before any return value.
                aspect.aroundCallAutoTaggedMifiLog(childHintLogClosure.linkClosureAndJoinPoint(0));
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            }
            return true;
        }
        // Relies on AccountProvider.setAccount having run; a null account would throw on the next
        // line.
        AccountManagerApi account = AccountProvider.getAccount();
        // hasLogin is tested first, so isChildAccount is only asked about a logged-in account.
        if (!account.hasLogin() || !account.isChildAccount(context.getApplicationContext())) {
            return false;
        }
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, null, null, "Child account dialog pop up.", options);
        MifiLogAspect aspect = MifiLogAspect.aspectOf();
        ChildDialogLogClosure childDialogLogClosure = new ChildDialogLogClosure(new Object[]{"Child account dialog pop up.", options, joinPoint});
        try {
            aspect.aroundCallAutoTaggedMifiLog(childDialogLogClosure.linkClosureAndJoinPoint(0));
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
        DialogHelper.showBottomDialog(context, context.getString(R.string.mifi_account_is_child_dialog_title), context.getString(R.string.mifi_account_is_child_dialog_content, AppInfoUtils2.getAppName(context)), false, context.getString(R.string.mifi_account_is_child_dialog_button_ok), context.getString(R.string.dialog_negative_text_logout), (DialogInterface dialog, int which) -> {
            // Exit is posted to run later rather than called inside the click callback.
            ThreadUtils.post(MiFiAppController.get()::exit);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }, (DialogInterface dialog, int which) -> {
            // Passes the application context, so the handler gets that context and not the one the
            // dialog was shown with.
            triggerAccountAction(context.getApplicationContext());
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }, CHILD_ACCOUNT_HINT);
        return true;
    }

    // Dispatches the logout button action to the handler registered under id 117.
    private static void triggerAccountAction(Context context) {
        HandlerRegistry.invoke(117, context);
    }

    /**
     * Called from ChildHintLogClosure.run when the dialog is already showing; the join point
     * argument is not used.
     */
    static final void logChildHintDebug(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
