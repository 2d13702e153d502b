/*
 * Wraps bind-card flow failures as an ErrorCodeException that carries a code, a description and an
 * extra object.
 */
package com.norlatix.bindcard.exception;

import com.norlatix.common.error.ErrorCodeException;

/**
 * 绑卡流程异常
 */
public class BindCardException extends ErrorCodeException {

    public BindCardException(int code, String desc, Object obj) {
        super(code, desc, obj);
    }
}
