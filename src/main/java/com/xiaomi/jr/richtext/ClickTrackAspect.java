package com.xiaomi.jr.richtext;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

/**
 * Logs the clicks on rich-text links.
 */
public class ClickTrackAspect {

    // Body of the log call that SpanAspectClosure runs.
    static final void invokeOriginalCall(ClickTrackAspect aspect, String message, String[] options, JoinPoint joinPoint) {
        // Forwards to a debug log. The join point is not read.
        MifiLog.d(message, options);
    }
}
