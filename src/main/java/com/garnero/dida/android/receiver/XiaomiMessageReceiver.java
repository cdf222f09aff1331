/*
 * Receives the push SDK's callbacks: a pushed message is only logged, and each command result is
 * matched by command name and, when its result code is 0, its arguments are copied into the
 * instance fields. A successful "register" also passes the registration id to saveToken. saveToken
 * writes the id to shared preferences and then posts to the token URL, so the stored value is in
 * place before the request goes out. DemoHandler is a Handler tied to the main looper.
 */
package com.garnero.dida.android.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 小米推送消息的广播接收者，消息推送实现类，必须要继承自PushMessageReceiver
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {
    public XiaomiMessageReceiver() {}
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mUserAccount;
    private String mCommand;
    private String mReason;
    private long mResultCode=-1;
   //这里接收推送到应用内部的通知消息
    @Override
    public void onReceiveMessage(Context context, MiPushMessage  miPushMessage) {
        Utils.log("aaa");
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Missing arguments become null: a list holding one element gives cmdArg1 that element and
        // cmdArg2 null, and a null list gives null for both.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only a result code of 0 is acted on here. Any other code leaves every field
            // unchanged and skips saveToken.
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                saveToken(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // accept-time is the one command here that reads two arguments, its start and its
                // end, in that order.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * Stores the id under the key "cur_token" through x.app() rather than the receiver's Context,
     * then starts the upload.
     */
    private void saveToken(String cur_token) {
        SharedPreUtils.setSharePre(x.app(),KYConfig.SHAREDPRE_FILENAME,"cur_token",cur_token);
        updateToken();
    }

    /**
     * Builds the request from the token URL alone, adding no parameters of its own. On success it
     * only logs the response; errors, cancellation and completion are ignored.
     */
    public void updateToken() {
        String url = Urls.getTokenUrl();
        RequestParams params = new RequestParams(url);
        HttpUtils.doPost(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Utils.log("token result->"+s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The main-thread handler KYApplication keeps; nothing posts to it yet.
     */
    public static class DemoHandler extends Handler {
        public DemoHandler(Context context) {
            // Uses the main looper whatever thread builds it, so its messages are handled on the
            // UI thread. The context argument plays no part.
            super(Looper.getMainLooper());
        }
    }
}
