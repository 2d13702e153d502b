/*
 * Starts ShareAcvity for an app share, putting extras under the same keys that ShareAcvity reads
 * back. The action is set to Action_ShareApp, and the given Activity serves as the context.
 */
package com.jalvirex.framework.support.share.util;

import android.app.Activity;
import android.content.Intent;

public class ShareAppNewActivy {
    public static void showShareDilog(Activity content, String shareTitle, String shareContent,
                                      String Url, int defaultImg) {
        Intent intent = new Intent(content, ShareAcvity.class);
        intent.putExtra("title", shareTitle);
        intent.putExtra("content", shareContent);
        intent.putExtra("downurl", Url);
        intent.putExtra("icon", defaultImg);
        intent.putExtra("action", ShareAcvity.Action_ShareApp);
        content.startActivity(intent);
    }
}
