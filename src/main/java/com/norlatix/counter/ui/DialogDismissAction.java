/*
 * Fired with any Long, this RxJava action dismisses the held guide dialog and then calls its
 * confirm listener if one is set.
 */
package com.norlatix.counter.ui;

import rx.functions.Action1;

class DialogDismissAction implements Action1<Long> {
    final ResultPageGuideDialog dialog;

    DialogDismissAction(ResultPageGuideDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call(Long aLong) {
        this.dialog.dismiss();
        if(dialog.listener != null) {
            dialog.listener.onConfirmClicked();
        }
    }
}
