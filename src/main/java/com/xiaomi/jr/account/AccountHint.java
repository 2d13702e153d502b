package com.xiaomi.jr.account;

/**
 * The service token of one service of the logged-in account, as the HTTP interceptors put it in
 * cookies, signatures and post hints.
 */
public class AccountHint {
    /**
     * fetchHint sets this to the account name.
     */
    public String userId;
    public String cUserId;
    public String serviceId;
    public String serviceToken;
    public String security;
    /**
     * fetchHint sets this to the same value as security.
     */
    public String securityToken;
    public String slh;
    public String ph;
    public String passToken;
    public String nonce;
    /** Cookie-name prefix of the post hint (the service id). */
    public String keyPrefix;
    /** Value of the post hint (the ph of the service). */
    public String value;
}
