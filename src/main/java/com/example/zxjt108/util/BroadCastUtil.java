/*
 * Sends the app's two broadcasts. One carries no extras and closes the older account flow; the
 * other reports a successful scan and carries the photo string.
 */
package com.example.zxjt108.util;

import android.content.Context;
import android.content.Intent;

/**
 *         类说明 	发出的 广播
 */

public class BroadCastUtil {
    /**
     * Action for the close broadcast, which is sent without setting a target package.
     */
    private static final String action_closeoldversionaccountrefresh = "com.android.zxjt108.closeoldversiondoublevideo";
    /**
     * 扫描成功
     */
    public static String action_scansuccess = "com.android.zxjt108.scanSuccess";

    /**
     * 关闭旧版本开户广播
     */
    public static void closeOldVersionRefresh(Context context) {
        Intent intent = new Intent(action_closeoldversionaccountrefresh);
        context.sendBroadcast(intent);
    }

    /**
     * 扫描成功广播
     */
    public static void scanSuccess(Context context, String photo) {
        Intent intent = new Intent(action_scansuccess);
        // setPackage limits delivery to receivers in this app, which read the photo under the key
        // "photo".
        intent.setPackage(context.getPackageName());
        intent.putExtra("photo", photo);
        context.sendBroadcast(intent);
    }
}
