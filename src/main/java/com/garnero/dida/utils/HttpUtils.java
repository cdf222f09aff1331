/*
 * Wraps xUtils HTTP calls so that every GET, POST or custom-method request carries the same three
 * headers before it is handed to x.http(). Each method reads the stored tokens from the kyFile
 * preferences and builds the X-Device header from DeviceUtil.getDevice. Accept-Language comes from
 * the app's current locale.
 */
package com.garnero.dida.utils;

import com.garnero.dida.android.application.KYApplication;

import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求工具类
 *
 */
public class HttpUtils {
    public static void doGet(RequestParams params, Callback.CommonCallback callback) {
        String token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "token");
        String device_token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "device_token");

        // A non-empty token wins. Otherwise device_token is used whenever it is non-null, even if
        // empty. With neither, no authorization header is added.
        if (token != null && !token.equals(""))
            params.addHeader("authorization", token);
        else if (device_token != null) {
            params.addHeader("authorization", device_token);
        }

        // The JSON string from DeviceUtil.getDevice is Base64-encoded by Base64Utils before it is
        // sent.
        params.addHeader("X-Device", Base64Utils.getBase64Str(DeviceUtil.getDevice(KYApplication.getAppContext())));
        params.addHeader("Accept-Language", getLocal());
        x.http().get(params, callback);
    }

    public static void doPost(RequestParams params, Callback.CommonCallback callback) {
        String token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "token");
        String device_token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "device_token");

        if (token != null && !token.equals(""))
            params.addHeader("authorization", token);
        else if (device_token != null) {
            params.addHeader("authorization", device_token);
        }

        params.addHeader("X-Device", Base64Utils.getBase64Str(DeviceUtil.getDevice(KYApplication.getAppContext())));
        params.addHeader("Accept-Language", getLocal());
        x.http().post(params, callback);

    }

    /**
     * Uses the same header setup as doGet and doPost, but the caller chooses the HTTP method, such
     * as HttpMethod.PUT or DELETE.
     */
    public static void doRequest(HttpMethod method, RequestParams params, Callback.CommonCallback callback) {
        String token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "token");
        String device_token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "device_token");

        if (token != null && !token.equals(""))
            params.addHeader("authorization", token);
        else if (device_token != null) {
            params.addHeader("authorization", device_token);
        }

        params.addHeader("X-Device", Base64Utils.getBase64Str(DeviceUtil.getDevice(KYApplication.getAppContext())));
        params.addHeader("Accept-Language", getLocal());
        x.http().request(method, params, callback);
    }


    /**
     * 获取本地语言
     */
    public static String getLocal() {
        // Uses the xUtils application's resources, so the language follows the app configuration's
        // locale, and a Chinese locale yields "zh".
        Locale locale = x.app().getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        Utils.log("language->"+language);

        return language;
    }
}
