package com.norlatix.counter.ui;

import m.l.b_2;

/**
 * Timer callback that closes the result-page guide dialog and reports it as confirmed. The emitted
 * value is ignored.
 */
class DialogDismissAction implements b_2<Long> {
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
