package com.jalvirex.framework.support.fingerprint.server;

/**
 * 功能描述：业务类型
 */
public enum BusinessType {
    /**
     * 功能描述：本地开通指纹
     */
    LOCAL_OPEN,

    /**
     * 功能描述：指纹认证
     */
    AUTH
}
