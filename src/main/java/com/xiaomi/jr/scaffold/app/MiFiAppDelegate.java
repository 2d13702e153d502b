/*
 * Provides the app-wide AppHost as a singleton created in the static initializer. setContext must
 * be called with the Application before any method that uses mApplication. Dialogs are posted
 * through BaseActivity's state fragment when the context is a BaseActivity and shown directly
 * otherwise. User preferences read and write the "user_profile" prefs file. Restart, exit and
 * clearAndRestart are forwarded to MiFiAppController, while clearAndExit asks ActivityManager to
 * wipe the app's user data and logs the result through MifiLogAspect.
 */
package com.xiaomi.jr.scaffold.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Keep;
import androidx.fragment.app.DialogFragment;

import com.xiaomi.jr.base.AppHost;
import com.xiaomi.jr.base.DialogDelegate;
import com.xiaomi.jr.base.UserPreference;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.dialog.DialogManager;
import com.xiaomi.jr.scaffold.BaseActivity;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Keep
public class MiFiAppDelegate implements AppHost {

    /**
     * Assigned only in the static block, so get() returns this instance once the class has loaded.
     */
    private static MiFiAppDelegate sInstance;

    public static MiFiAppDelegate get() {
        return sInstance;
    }

    private Application mApplication;
    /**
     * Requests on a BaseActivity are deferred through postToStateFragment and use the common
     * dialog. Any other context gets the scroll dialog at once.
     */
    private DialogDelegate mDialogDelegate = new DialogDelegate() {
        @Override
        public void showDialog(final Context context, final String title, final String msg,
                        final boolean isCancelable, final boolean cancelOnTouchOutside,
                        final String okButtonText, final String cancelButtonText,
                        final DialogInterface.OnClickListener onOkClickListener,
                        final DialogInterface.OnClickListener onCancelClickListener,
                        final String tag) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).postToStateFragment(() -> DialogHelper.showCommonDialog
                        (context, title,
                        msg, isCancelable, cancelOnTouchOutside, okButtonText, cancelButtonText,
                        onOkClickListener, onCancelClickListener, tag));
            } else {
                DialogHelper.showScrollDialog
                        (context, title,
                        msg, isCancelable, cancelOnTouchOutside, okButtonText, cancelButtonText,
                        onOkClickListener, onCancelClickListener, tag);
            }
        }

        @Override
        public void showDialogFragment(final Context context, final DialogFragment fragment,
                        final String tag) {
            // Same split for fragments: a BaseActivity defers the show, and any other context
            // shows at once through DialogManager.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).postToStateFragment(() -> DialogManager.show(fragment,
                        context, tag));
            } else {
                DialogManager.show(fragment, context, tag);
            }
        }
    };
    /**
     * Every operation targets the "user_profile" file, which MiFiAppControllerImpl.clearDiskCache
     * empties during a reset.
     */
    private UserPreference mUserPreference = new UserPreference() {
        @Override
        public void putBoolean(String key, boolean value) {
            SharedPrefsUtils.putBoolean(mApplication, "user_profile",
                    key, value);
        }

        @Override
        public boolean getBoolean(String key, boolean defVal) {
            return SharedPrefsUtils.getBoolean(mApplication, "user_profile",
                    key, defVal);
        }

        @Override
        public String getString(String key) {
            return SharedPrefsUtils.getString(mApplication, "user_profile",
                    key);
        }

        @Override
        public void remove(String key) {
            SharedPrefsUtils.removeKey(mApplication, "user_profile", key);
        }

        @Override
        public void putString(String key, String value) {
            SharedPrefsUtils.putString(mApplication, "user_profile", key,
                    value);
        }
    };

    /**
     * Writes into the singleton. Until this is called, mApplication is null and clearAndExit's
     * getSystemService call throws a NullPointerException.
     */
    public static void setContext(Application application) {
        get().mApplication = application;
    }

    @Override
    public void clearAndExit() {
        try {
            ActivityManager am = (ActivityManager) mApplication.getSystemService
                    (Context.ACTIVITY_SERVICE);
            // If getSystemService returns null, nothing is cleared or logged.
            if (am != null) {
                // The clear itself runs inside this string concatenation; its boolean result is
                // the value that gets logged.
                String result =
                        "Clear application user data. result=" + am.clearApplicationUserData();
                String[] options = new String[0];
                // Same aspect pattern as the controller: when the closure runs, it calls
                // logInfoBody, which passes the message to MifiLog.i.
                JoinPoint joinPoint = Factory.makeJP(clearResultJoinPoint, this, null, result, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, result, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new ClearUserDataLogCall(state).linkClosureAndJoinPoint(4096));
            }
        } catch (Throwable t) {
            // Checked throwables from the block are thrown on unchanged without a throws clause.
            throw rethrow(t);
        }
    }

    @Override
    public void clearAndRestart() {
        MiFiAppController.get().clearAndRestart();
    }

    @Override
    public void exit() {
        MiFiAppController.get().exit();
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public DialogDelegate getDialogDelegate() {
        return mDialogDelegate;
    }

    @Override
    public UserPreference getUserPreference() {
        return mUserPreference;
    }

    @Override
    public void gotoStartPage(Activity activity) {
        // Opens the home deeplink, passing null as the second argument.
        DeeplinkUtils.openDeeplink(activity, null, UrlConstants.APP_HOME_URL);
    }

    @Override
    public void restart() {
        MiFiAppController.get().restart();
    }

    static {initJoinPoints();
        // initJoinPoints runs first, so clearResultJoinPoint is ready before the instance exists.
        sInstance = new MiFiAppDelegate();
    }

    /**
     * Prepares the only StaticPart, which clearAndExit's log call uses.
     */
    private static void initJoinPoints() {
	Factory factory = new Factory("MiFiAppDelegate.java", MiFiAppDelegate.class);
	clearResultJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89","i","com.xiaomi.jr.common.utils.MifiLog","java.lang.String:[Ljava.lang.String;","message:options","","void"),131);
    }

    /**
     * Target of ClearUserDataLogCall; only the message and options are used.
     */
    static final void logInfoBody(MiFiAppDelegate miFiAppDelegate, String message, String[] options, JoinPoint joinPoint) {
	MifiLog.i(message, options);
    }

    /**
     * Declared without an initializer, so the value set by initJoinPoints during class loading is
     * kept.
     */
    private static JoinPoint.StaticPart clearResultJoinPoint;

    // 原样抛出受检异常，无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
