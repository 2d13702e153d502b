/*
 * Gives each WebPageEventListener callback declared here an empty body, so a subclass overrides
 * only the page events it cares about and any event it leaves alone does nothing.
 */
package com.jalvirex.fxc.open.base;

import android.view.View;

/**
 * 所有事件默认为空实现,按需覆盖需要的事件
 */

public abstract class AbsWebPageEventListener implements WebPageEventListener {

    public void onReceivedTitle(String title) {
    }

    public void onProgressChanged(int newProgress) {
    }

    public void onPageStarted(View view, String url) {
    }

    public void onPageFinished(View view, String url) {
    }

    public void onError(View view, int errorCode, String description, String failingUrl) {
    }

    public void onErrorPageBack(View view) {
    }

    public void onReload(View view) {
    }

    public void onUrlLoading(View view, String url) {
    }
}
