/*
 * Holds the outcome of a bind-card flow in the shape of an activity result: request code, result
 * code, an extra type value and the returned Intent. All four are set once in the constructor and
 * only read through getters.
 */
package com.norlatix.bindcard.result;

import android.content.Intent;

public class BindCardResult {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILURE = 2;

    private int requestCode;
    private int resultCode;
    private int type;
    private Intent data;

    /**
     * The Intent is stored by reference, so later changes to it by the caller are visible through
     * getData.
     */
    public BindCardResult(int requestCode, int resultCode, int type, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.type = type;
    }

    public Intent getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
