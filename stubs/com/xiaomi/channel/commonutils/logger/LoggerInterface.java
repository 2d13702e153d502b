// Stand-in for the MiPush SDK's com.xiaomi.channel.commonutils.logger.LoggerInterface (MiPush isn't
// served by Maven Central).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);

    void setTag(String tag);
}
