/*
 * Immutable holder for one account's credentials, built through the nested Builder. Callers chain
 * setters and call build, which copies every field into a new token whose fields cannot change
 * afterwards. Any field never set stays null.
 */
package com.norlatix.support.account;

public final class AccountToken {

    /**
     * This is the account type that MiAccountLoader stores on the tokens it builds.
     */
    public static final String MI_ACCOUNT_TYPE = "miAccount";

    public final String mAccountType;
    /**
     * In tokens from MiAccountLoader, this field holds the raw comma-joined value, while
     * mServiceToken and mSecurity hold its two halves.
     */
    public final String mAuthToken;
    public final String mCUserId;
    public final String mPh;
    public final String mSecurity;
    public final String mServiceToken;
    public final String mSid;
    public final String mSlh;
    public final String mUserId;

    /**
     * The builder is mutable and reusable; a token built earlier keeps its build-time values even
     * if setters run again.
     */
    public static class Builder {
        public String mAccountType;
        public String mAuthToken;
        public String mCUserId;
        public String mPh;
        public String mSecurity;
        public String mServiceToken;
        public String mSid;
        public String mSlh;
        public String mUserId;

        /**
         * Each call returns a new token, so one builder can produce several tokens with different
         * values.
         */
        public AccountToken build() {
            return new AccountToken(this);
        }

        public Builder setAccountType(String accountType) {
            this.mAccountType = accountType;
            return this;
        }

        public Builder setAuthToken(String authToken) {
            this.mAuthToken = authToken;
            return this;
        }

        public Builder setCUserId(String cUserId) {
            this.mCUserId = cUserId;
            return this;
        }

        public Builder setPh(String ph) {
            this.mPh = ph;
            return this;
        }

        public Builder setSecurity(String security) {
            this.mSecurity = security;
            return this;
        }

        public Builder setServiceToken(String serviceToken) {
            this.mServiceToken = serviceToken;
            return this;
        }

        public Builder setSid(String sid) {
            this.mSid = sid;
            return this;
        }

        public Builder setSlh(String slh) {
            this.mSlh = slh;
            return this;
        }

        public Builder setUserId(String userId) {
            this.mUserId = userId;
            return this;
        }
    }

    public String getAccountType() {
        return mAccountType;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getCUserId() {
        return mCUserId;
    }

    public String getPh() {
        return mPh;
    }

    public String getSecurity() {
        return mSecurity;
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public String getSid() {
        return mSid;
    }

    public String getSlh() {
        return mSlh;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Private so that instances come only from Builder.build; it copies all nine builder fields.
     */
    private AccountToken(Builder builder) {
        this.mAccountType = builder.mAccountType;
        this.mUserId = builder.mUserId;
        this.mCUserId = builder.mCUserId;
        this.mAuthToken = builder.mAuthToken;
        this.mSecurity = builder.mSecurity;
        this.mServiceToken = builder.mServiceToken;
        this.mSlh = builder.mSlh;
        this.mPh = builder.mPh;
        this.mSid = builder.mSid;
    }
}
