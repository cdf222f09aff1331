/*
 * Reads device and package facts from Android system services and Build constants. getDevice
 * combines several of these with stored tokens into a DeviceInfo and serializes it to a JSON
 * string. The package helpers return an empty string when the package manager cannot find the
 * running package. HttpUtils Base64-encodes the getDevice result into every request's X-Device
 * header, so getDevice runs once per request.
 */
package com.garnero.dida.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garnero.dida.android.application.KYApplication;
import com.garnero.dida.model.DeviceInfo;

import java.io.IOException;

/**
 * 设备信息工具类
 *
 */
public class DeviceUtil {

    /**
     * 获取设备id
     */
    public static String getDeviceId(Context cx) {
        TelephonyManager telephonyManager = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 当前包名
     */
    public static String getPkg(Context cx) {
        String packageName = "";
        try {
            // Flags 0 asks for the basic PackageInfo only. The empty initial value is what callers
            // get if the lookup throws.
            PackageInfo pInfo = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * 当前版本号
     */
    public static String getVerCode(Context cxv) {
        String strVer = "";
        try {
            PackageInfo pInfo = cxv.getPackageManager().getPackageInfo(cxv.getPackageName(), 0);
            // The integer versionCode becomes a decimal string, so 12 becomes "12".
            int versionCode = pInfo.versionCode;
            strVer = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return strVer;
    }

    /**
     * 产商品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * android 系统版本号
     */
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统版本信息
     */
    public static String getDisplay() {
        return Build.DISPLAY;
    }

    public static String getDevice(Context context) {
        DeviceInfo dNi = new DeviceInfo();
        dNi.setModel(DeviceUtil.getModel());
        dNi.setName(DeviceUtil.getDisplay());
        dNi.setOs("android");
        dNi.setUuid(DeviceUtil.getDeviceId(context));
        dNi.setVer(DeviceUtil.getVersion());
        dNi.setToken(SharedPreUtils.getStrSharePre(context, KYConfig.SHAREDPRE_FILENAME, "tokeKey"));
        // The package name and version here are fixed literals, not the values from getPkg or
        // getVerCode.
        dNi.setPkg("com.garnero.dida.android");
        dNi.setPkgVer("1.0");

        dNi.setBrand(DeviceUtil.getBrand());
        // This token is read from key cur_token through the application context, and it is set
        // after the tokeKey value above.
        String token = SharedPreUtils.getStrSharePre(KYApplication.getAppContext(), KYConfig.SHAREDPRE_FILENAME, "cur_token");
        dNi.setToken(token);

        // Stays empty if JSON building throws IOException, so callers may receive an empty string.
        String strDevice = "";
        try {
            strDevice = JsonTools.buildJsonStr(dNi);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strDevice;
    }

}
