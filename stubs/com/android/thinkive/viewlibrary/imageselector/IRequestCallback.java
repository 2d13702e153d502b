/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): the result of a screen started through TKHelper.startActivityForResult. */
package com.android.thinkive.viewlibrary.imageselector;

import android.content.Intent;

public interface IRequestCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
