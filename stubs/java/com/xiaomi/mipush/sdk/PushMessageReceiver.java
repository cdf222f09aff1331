// Stand-in for the Xiaomi push SDK's PushMessageReceiver (not served by any registry): onReceive hands the
// MiPushCommandMessage carried by the SDK's broadcast to onCommandResult. No message is ever pushed here,
// so onReceiveMessage is only there for the app to override.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage cmd = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        Logger.log("receive command result: " + cmd.getCommand() + " " + cmd.getResultCode());
        onCommandResult(context, cmd);
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
