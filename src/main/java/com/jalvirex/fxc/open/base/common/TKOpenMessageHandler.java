/*
 * Contract for handling an AppMessage that comes with a web fragment and returning a String
 * result.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;

public interface TKOpenMessageHandler {
    String handlerMessage(Context context, AppMessage message,BaseWebFragment fragment);
}
