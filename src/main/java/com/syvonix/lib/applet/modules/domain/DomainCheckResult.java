package com.syvonix.lib.applet.modules.domain;

/**
 * 域名校验结果的枚举
 *
 * Enumeration of domain name checking results
 */
public enum DomainCheckResult {

    /**
     * 域名合法状态
     *
     * Domain name legal state
     */
    LEGAL,

    /**
     * 黑名单模式下域名不合法状态
     *
     * Domain name is illegal State in blacklist mode
     */
    ILLEGAL_IN_BLACKLIST,

    /**
     * 黑名单或者白名单模式下域名不合法状态
     *
     * Domain illegal state is not in domain name list
     */
    ILLEGAL_NOT_IN_DOMAIN_LIST;

    /**
     * Only LEGAL passes; both other values mean the URL must be refused.
     */
    public final boolean isLegal() {
        return this == LEGAL;
    }

    public final boolean isBlacklisted() {
        return this == ILLEGAL_IN_BLACKLIST;
    }

    public final boolean isNotInDomainList() {
        return this == ILLEGAL_NOT_IN_DOMAIN_LIST;
    }
}
