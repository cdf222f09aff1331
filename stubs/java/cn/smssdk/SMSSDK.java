// Stand-in for the MobTech SMS verification SDK (cn.smssdk, not served by any registry). There is no SMS
// service here: it keeps the event handlers it is given and delivers no code. The app's own backend
// request (Urls.getCodelUrl) is what sends the verification code.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (!HANDLERS.contains(handler)) HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(String zone, String phone) {
        Log.i("SMSSDK", "no SMS service: no code sent to +" + zone + " " + phone + " (" + HANDLERS.size() + " handlers kept)");
    }
}
