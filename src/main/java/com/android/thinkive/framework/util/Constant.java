package com.android.thinkive.framework.util;

/**
 * 框架常量
 */
public class Constant {
    /**
     * 框架存储与配置加密所用的 AES 密钥。产品的密钥不在源码中，这里不写任何密钥：
     * 以它加解密的数据（加密的配置项、加密存储）都会失败，调用方按解密失败处理。
     */
    public static final String AES_KEY = "";
}
