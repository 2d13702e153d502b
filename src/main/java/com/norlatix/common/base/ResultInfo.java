package com.norlatix.common.base;

import android.os.Bundle;

/**
 * A result that a finished step left for the step that started it.
 */
class ResultInfo {
    final int requestCode;
    final int resultCode;
    final Bundle data;

    ResultInfo(int requestCode, int resultCode, Bundle data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
