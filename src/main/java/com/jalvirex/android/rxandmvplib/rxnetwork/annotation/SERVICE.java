/*
 * Configures a service method for NetWorkBuilder: the URL name, HTTP or socket transport, fixed
 * funcNo/funcno/bizcode parameters, and the caching and repeat-request flags. Non-empty codes
 * enter the parameter map before argument values, so a same-named argument overrides them.
 * packetType and timeout are applied only to socket requests, and timeout is cast to int.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.annotation;

import com.android.jalvirex.framework.network.socket.QuotationPacketType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求标示类型
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SERVICE {
    /**
     * 请求的urlName，为空时使用BaseUrl
     */
    String urlname() default "";

    /**
     * 网络请求类型
     */
    NETTYPE type() default NETTYPE.HTTP;

    enum NETTYPE {
        HTTP, SOCKET
    }

    /**
     * 功能号，参数名为funcNo
     */
    String funcNo() default "";

    /**
     * 功能号，参数名为funcno
     */
    String funcno() default "";

    /**
     * 业务代码，参数名为bizcode
     */
    String bizcode() default "";

    /** socket协议的请求默认使用A协议报文*/
    QuotationPacketType packetType() default QuotationPacketType.A_Quotation;

    /**
     * 是否设置缓存
     */
    boolean shouldCache() default false;

    /**
     * 是否限制网络重复请求
     */
    boolean ignoreRepeatReq() default false;

    /**
     * 此缓存的超时时间（毫秒）
     */
    long cacheTimeout() default 0;

    /** 网络请求超时时间(网络类型为socket时有效)*/
    long timeout() default 10000;

}
