// Stand-in for the Xiaomi push SDK's Logger (not served by any registry): routes the SDK's own log lines
// to the LoggerInterface the app sets, or to android.util.Log before one is set.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static final String TAG = "MiPush";
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        newLogger.setTag(TAG);
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) l.log(content);
        else Log.d(TAG, content);
    }
}
