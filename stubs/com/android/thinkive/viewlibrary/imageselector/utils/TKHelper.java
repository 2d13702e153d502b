/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): main-thread helpers, and a start for result whose answer goes to a callback (through
 * a fragment without a view that is added to the activity for the one request). */
package com.android.thinkive.viewlibrary.imageselector.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.viewlibrary.imageselector.IRequestCallback;

public class TKHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainlooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getManilooper() {
        return MAIN;
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, IRequestCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "TKHelper" + requestCode).commitNow();
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        IRequestCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
