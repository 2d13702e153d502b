/*
 * An ErrorCodeException for server failures. getErrorCode returns the fixed category 6 whatever
 * code the constructor received, and the class also supplies the generic server error string and
 * the type code "RT". Each constructor only forwards its arguments to the superclass.
 */
package com.norlatix.common.error;

import com.norlatix.common.R;

public class ServerException extends ErrorCodeException {

    public ServerException() {
        super();
    }

    public ServerException(String error) {
        super(error);
    }

    public ServerException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public ServerException(Throwable throwable) {
        super(throwable);
    }

    public ServerException(int errorCode, String errorDesc, Object errorData) {
        super(errorCode, errorDesc, errorData);
    }

    @Override
    public int getErrorCode() {
        return 6;
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_server;
    }

    @Override
    public String getTypeCode() {
        return "RT";
    }
}
