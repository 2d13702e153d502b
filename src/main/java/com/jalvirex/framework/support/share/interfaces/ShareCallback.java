/*
 * Share-platform callback that redeclares the cancel, complete and error methods of
 * PlatformActionListener with the same signatures.
 */
package com.jalvirex.framework.support.share.interfaces;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * ShareSDK回调接口
 */
public interface ShareCallback extends PlatformActionListener {
    void onCancel(Platform arg0, int arg1);
    void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2);
    void onError(Platform arg0, int arg1, Throwable arg2);
}
