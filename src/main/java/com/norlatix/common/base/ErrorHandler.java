/*
 * Contract for reporting an error with a title resource, a message and a throwable.
 */
package com.norlatix.common.base;

public interface ErrorHandler {
    /**
     * 错误处理接口
     */
    public void handleError(int titleId, String errorMessage, Throwable throwable);
}
