/*
 * Confirm-bar callback that clears the page's text area through the given PageCore when the bar is
 * confirmed.
 */
package com.syvonix.lib.applet.input;

import com.syvonix.lib.applet.page.PageCore;

public final class PageCoreCallback implements TextAreaConfirmBar.ConfirmBarCallback {
    final PageCore pageCore;

    @Override
    public void onConfirm() {
        this.pageCore.clearTextArea();
    }

    PageCoreCallback(PageCore pageCore) {
        this.pageCore = pageCore;
    }
}
