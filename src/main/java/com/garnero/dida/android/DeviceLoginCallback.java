/*
 * Handles the reply to the device-login request that SplashActivity.deviceLogin sends. When the
 * reply has code 0, it parses "data" into LoginUserData, makes it the current shared instance, and
 * saves the token, the device id and the whole user record to shared preferences. Any other code,
 * a parse failure, an error or a cancellation leaves everything unchanged.
 */
package com.garnero.dida.android;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.model.LoginUserData;
import com.garnero.dida.utils.DeviceUtil;
import com.garnero.dida.utils.JsonTools;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;
import com.garnero.dida.utils.Utils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

final class DeviceLoginCallback implements Callback.CommonCallback<String> {
    @Override
    public void onSuccess(String result) {
        Utils.log("设备登录 result->" + result);
        try {
            JSONObject object = new JSONObject(result);
            if (object.optInt("code") == 0) {
                // getString throws when "data" is missing, and the catch then skips every write
                // below, so nothing is saved in part.
                LoginUserData user = JsonTools.gson.fromJson(object.getString("data"), LoginUserData.class);

                LoginUserData.resetInstance(user);
                SharedPreUtils.setSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "device_token", user.getToken());
                // The stored "usrStr" value is the device id read at this moment, not a value
                // taken from the server reply.
                SharedPreUtils.setSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "usrStr", DeviceUtil.getDeviceId(x.app()));

                SharedPreUtils.saveLoginUserData(x.app(), user);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
