/*
 * Declares how a container closes with a result, receives activity, fragment and jump-back
 * results, and reports its container resource id.
 */
package com.norlatix.common.base;

import android.content.Intent;
import android.os.Bundle;

public interface ContainerHost {
    void close(int resultCode, Intent data);

    void doActivityResult(int requestCode, int resultCode, Intent intent);

    void doFragmentResult(int requestCode, int resultCode, Bundle data);

    void doJumpBackResult(int requestCode, Bundle data);

    int getContainerResId();

    /**
     * There are three fixed result codes, one each for cancel, close and jump-back, as their names
     * give.
     */
    int RESULT_CODE_CANCEL = 9999;
    int RESULT_CODE_CLOSE = 10000;
    int RESULT_CODE_JUMP_BACK = 10001;
}
