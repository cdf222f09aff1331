// Stand-in for the Xiaomi push SDK's LoggerInterface (not served by any registry): the sink for the SDK's own log lines.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
