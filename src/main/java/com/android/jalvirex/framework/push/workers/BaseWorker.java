package com.android.jalvirex.framework.push.workers;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * 描述：workFactory接口工人基础接口
 */

public interface BaseWorker {

    /**
     * 描述：数据处理基类方法
     * @param mContext 上下文环境
     * @param buffer 行情字节缓冲区
     */
    void process(Context mContext, ByteBuffer buffer);

}
