/*
 * Shows a short toast with a custom layout. It keeps one static toast, so a new message cancels
 * the one still on screen. The toast is shown only while JTAppUtils.isAppForeground reports the
 * app in front.
 */
package com.example.zxjt108.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zxjt108.base.widget.R;

public class MyToast {
    private static Toast mToast;

    /**
     * 显示自定义样式的toast
     */
    public static void show(Context context, String message) {
        try{
            if (mToast != null) {
                // Cancelling and detaching the old view first releases it before the next toast is
                // built.
                mToast.cancel();
                mToast.setView(null);
                mToast = null;
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_zxjt_toast, null);
            TextView text = (TextView) layout.findViewById(R.id.tv_msg);
            text.setText(message);
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException, which the catch prints, and no toast appears.
            int heightPixels = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_SHORT);
            // The vertical margin of 0.2 is a fraction of the screen height, moving the toast a
            // fifth of the way from its gravity edge.
            mToast.setMargin(0, 0.2f);
            mToast.setView(layout);

            if (JTAppUtils.isAppForeground(context)) {
                mToast.show();
            }
        }catch (Exception e){
            e.printStackTrace();
            // After any failure the static field is cleared, so the next call has nothing to
            // cancel.
            mToast = null;
        }
    }
}
