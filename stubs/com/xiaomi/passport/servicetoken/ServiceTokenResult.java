package com.xiaomi.passport.servicetoken;

import android.content.Intent;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class ServiceTokenResult {
    public enum ErrorCode {
        ERROR_NONE,
        ERROR_UNKNOWN,
        ERROR_AUTHENTICATOR_ERROR,
        ERROR_IOERROR,
        ERROR_CANCELLED,
        ERROR_OLD_MIUI_ACCOUNT_MANAGER_PERMISSION_ISSUE,
        ERROR_NO_ACCOUNT,
        ERROR_USER_INTERACTION_NEEDED,
        ERROR_REMOTE_EXCEPTION,
        ERROR_TIME_OUT
    }

    public final String sid;
    public final String serviceToken;
    public final String security;
    public final String slh;
    public final String ph;
    public final String cUserId;
    public final String userId;
    public final ErrorCode errorCode;
    public final String errorMessage;
    public final Intent intent;

    private ServiceTokenResult(Builder builder) {
        sid = builder.sid;
        serviceToken = builder.serviceToken;
        security = builder.security;
        slh = builder.slh;
        ph = builder.ph;
        cUserId = builder.cUserId;
        userId = builder.userId;
        errorCode = builder.errorCode;
        errorMessage = builder.errorMessage;
        intent = builder.intent;
    }

    public static class Builder {
        private final String sid;
        private String serviceToken;
        private String security;
        private String slh;
        private String ph;
        private String cUserId;
        private String userId;
        private ErrorCode errorCode = ErrorCode.ERROR_NONE;
        private String errorMessage;
        private Intent intent;

        public Builder(String sid) {
            this.sid = sid;
        }

        public Builder serviceToken(String value) {
            serviceToken = value;
            return this;
        }

        public Builder security(String value) {
            security = value;
            return this;
        }

        public Builder slh(String value) {
            slh = value;
            return this;
        }

        public Builder ph(String value) {
            ph = value;
            return this;
        }

        public Builder cUserId(String value) {
            cUserId = value;
            return this;
        }

        public Builder userId(String value) {
            userId = value;
            return this;
        }

        public Builder errorCode(ErrorCode value) {
            errorCode = value;
            return this;
        }

        public Builder errorMessage(String value) {
            errorMessage = value;
            return this;
        }

        public Builder intent(Intent value) {
            intent = value;
            return this;
        }

        public ServiceTokenResult build() {
            return new ServiceTokenResult(this);
        }
    }
}
