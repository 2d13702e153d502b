package com.xiaomi.jr.web;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.hybrid.HybridInvoker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The web page's {@link HybridInvoker}: runs the actions that features hand to their page
 * (start an activity for a result, clear history, return a result to the caller).
 */
public class WebFragmentAux implements HybridInvoker {
    private static JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("WebFragmentAux.java", WebFragmentAux.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                "message:options", "", "void"), 40);
    }

    private final WebFragment fragment;

    WebFragmentAux(WebFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Once the fragment is detached the activity is null, and every action then does nothing.
     */
    @Override
    public void dispatch(int index, Object args, HybridCallback jsCallback) {
        Activity activity = fragment.getActivity();
        switch (index) {
            case WebFragment.ACTION_START_ACTIVITY_FOR_RESULT:
                if (activity != null && args instanceof Intent) {
                    // The JS callback id is used as the request code, so the result can be matched
                    // back in onActivityResult. Without a callback it is -1, and a negative code
                    // asks for no result.
                    int requestCode = jsCallback != null ? jsCallback.getCallbackId() : -1;
                    fragment.startActivityForResult((Intent) args, requestCode);
                }
                break;
            case WebFragment.ACTION_CLEAR_HISTORY:
                // Only Boolean.TRUE clears history; a "true" string does not.
                if (Boolean.TRUE.equals(args) && fragment.getWebView() != null) {
                    fragment.getWebView().clearHistory();
                }
                break;
            case WebFragment.ACTION_RETURN_RESULT:
                if (activity != null) {
                    Intent data = new Intent();
                    // The extra is args.toString(), or null when args is null. The activity
                    // finishes either way.
                    data.putExtra("result", args != null ? args.toString() : null);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
                break;
            // Unknown actions are only logged, at warn level.
            default:
                String message = "unknown hybrid action " + index;
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(logPoint, this, null, message, options);
                WebFragment.runLog(new WebFragmentLogCall(new Object[]{this, message, options, joinPoint}));
                break;
        }
    }

    @Override
    public Object getResult(int index) {
        // Results go through dispatch, never through this method.
        return null;
    }

    static final void logAdvice(WebFragmentAux aux, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
