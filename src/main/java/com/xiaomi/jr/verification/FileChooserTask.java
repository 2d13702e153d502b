/*
 * AspectJ around-closure that unpacks its captured state array when run. It passes that state to
 * FaceVerifyChromeClient's file chooser body, ignores the run arguments and returns null.
 */
package com.xiaomi.jr.verification;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xiaomi.jr.permission.GrantState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure that runs the original file chooser body
 */
public class FileChooserTask extends AroundClosure {
    public FileChooserTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state order is fixed by these casts: indexes 0 and 1 hold the chrome client, 2 the
        // WebView, 3 the callback, 4 the chooser params, 5 the grant states and 6 the join point.
        // Any other order throws ClassCastException.
        FaceVerifyChromeClient.onShowFileChooserAroundBody((FaceVerifyChromeClient) state[0],
                (FaceVerifyChromeClient) state[1], (WebView) state[2], (ValueCallback) state[3],
                (WebChromeClient.FileChooserParams) state[4], (GrantState[]) state[5], (JoinPoint) state[6]);
        return null;
    }
}
