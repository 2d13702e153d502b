/*
 * Carries one account's identity and token strings plus an extras Bundle, which are assembled
 * through the nested Builder and are afterwards only readable. Each Builder setter stores one
 * value and returns the same Builder for chaining. build hands the Builder to the private
 * constructor, which copies every value, so later Builder calls do not change instances already
 * built. Any value never set stays null.
 */
package com.norlatix.common.account;

import android.os.Bundle;

/**
 * The immutable Mi account loaded from {@link AccountLoader}.
 */
public final class AccountInfo {

    public static final String GUEST_ACCOUNT_TYPE = "guestAccount";

    /**
     * AccountLoader stamps every info it builds with this type.
     */
    public static final String MI_ACCOUNT_TYPE = "miAccount";

    public String getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassToken() {
        return passToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    /**
     * Returns the same Bundle reference that was given to the Builder, so changes made to it are
     * seen by every holder of that reference.
     */
    public Bundle getExtras() {
        return extras;
    }

    public String getNonce() {
        return nonce;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private AccountInfo(Builder builder) {
        accountType = builder.accountType;
        accountName = builder.accountName;
        userId = builder.userId;

        securityToken = builder.securityToken;
        serviceToken = builder.serviceToken;
        serviceId = builder.serviceId;
        passToken = builder.passToken;
        nonce = builder.nonce;

        extras = builder.extras;
    }

    private Bundle extras;

    private final String accountType;

    private final String accountName;

    private final String userId;

    private final String passToken;

    private final String securityToken;

    private final String serviceToken;

    private final String serviceId;

    private final String nonce;


    /**
     * One Builder can build several instances; each one takes the values that are set at the
     * moment build is called.
     */
    public static class Builder {

        public Builder setAccountType(String accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPassToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        /**
         * The argument becomes the value returned by getSecurityToken.
         */
        public Builder setSecurityToken(String serviceToken) {
            this.securityToken = serviceToken;
            return this;
        }

        /**
         * The argument becomes the value returned by getServiceToken.
         */
        public Builder setServiceToken(String securityToken) {
            this.serviceToken = securityToken;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public AccountInfo build() {
            return new AccountInfo(this);
        }

        private String accountType;

        private String userId;

        private String passToken;

        private String serviceToken;

        private String accountName;

        private String securityToken;

        private String serviceId;

        private String nonce;

        private Bundle extras;
    }

}
