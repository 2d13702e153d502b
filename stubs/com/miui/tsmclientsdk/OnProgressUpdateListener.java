// Stand-in for the secure-element (TSM) client SDK's progress listener. Not the vendor's code.
package com.miui.tsmclientsdk;

public interface OnProgressUpdateListener {
    void onProgress(int progress);
}
