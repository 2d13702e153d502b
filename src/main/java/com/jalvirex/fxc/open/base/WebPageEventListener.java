/*
 * Callback contract the web clients use to report page start, finish, progress, title, load
 * errors, ordinary URL loads and error-page back or reload requests.
 */
package com.jalvirex.fxc.open.base;

import android.view.View;

public interface WebPageEventListener {
    void onPageFinished(View view, String url);
    void onPageStarted(View view, String url);
    void onError(View view, int errorCode, String description, String url);
    void onUrlLoading(View view, String url);
    void onProgressChanged(int progress);
    void onReload(View view);
    void onErrorPageBack(View view);
    void onReceivedTitle(String title);
}
