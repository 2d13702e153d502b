/*
 * Plain data holder for one HTTP check: the address, the start time, the connect and response
 * durations in milliseconds, the body's byte count and the body.
 */
package com.android.jalvirex.framework.network.check;

/**
 * 网络诊断数据实体
 *
 */
public class CheckResultBean {

    public String urlAddress;                    //连接地址
    public long startConnectMillis = 0;          //开始连接时间
    public long connectMillis = 0;               //连接耗时
    public long resultMillis = 0;                //响应耗时
    public int resultBytesLen = 0;               //数据长度
    public String result;                        //结果
}
