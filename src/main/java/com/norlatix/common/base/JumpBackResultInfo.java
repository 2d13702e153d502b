package com.norlatix.common.base;

import android.os.Bundle;

/**
 * The result that a step hands back to the flagged step it jumps back to.
 */
class JumpBackResultInfo {
    final int resultCode;
    final Bundle data;
    final String flag;
    final boolean close;

    JumpBackResultInfo(int resultCode, Bundle data, String flag, boolean close) {
        this.resultCode = resultCode;
        this.data = data;
        this.flag = flag;
        this.close = close;
    }
}
