/*
 * Central constants and mutable globals: string keys, screen metrics, the preferences file name,
 * and storage directory paths built from one shared base folder name.
 */
package com.garnero.dida.utils;

import android.os.Environment;

public class KYConfig {

    public static final String KY_CHOOESE_ADDRESS = "KY_CHOOESE_ADDRESS";
    public static final String KY_LOGOUT = "KY_LOGOUT";
    public static final String KY_LOGIN_SUCCESS = "KY_LOGIN_SUCCESS";
    /**
     * 屏幕尺寸与密度
     */
    public static int disW = 0;

    public static int disH = 0;

    public static int disDpi = 0;

    public static float disD = 0;

    /**
     * Built at class load from the external storage path, giving that root followed by
     * /com_didagou/PIC_FILE/.
     */
    public static final String SDCARD_PIC_DIR_NAME = Environment.getExternalStorageDirectory() + "/com_didagou/PIC_FILE/";
    public static final String SHAREICONNAME = "icon.png";

    public static final String MOB_SMS_KEY = "YOUR_MOB_SMS_KEY";
    public static final String MOB_SMS_SECRET = "YOUR_MOB_SMS_SECRET";

    /**
     * Preferences file that DeviceUtil and HttpUtils read for stored tokens.
     */
    public static final String SHAREDPRE_FILENAME = "kyFile";

    /**
     * BASE_NAME is a compile-time constant, so this forward reference reads its value and
     * BASE_DIR_NAME is "/com_didagou/". The other directory constants append to it, so
     * PIC_DIR_NAME is "/com_didagou/PIC_FILE/".
     */
    public static final String BASE_DIR_NAME = "/" + KYConfig.BASE_NAME + "/";
    public static final String BASE_NAME = "com_didagou";
    public static final String PIC_DIR_NAME = BASE_DIR_NAME + KYConfig.PIC_NAME + "/";
    public static final String PIC_NAME = "PIC_FILE";
    public static final String APK_DIR_NAME = BASE_DIR_NAME + "APK_FILE" + "/";
    public static final String AUDIO_DIR_NAME = BASE_DIR_NAME + "AUDIO_FILE" + "/";
    // 下载缓存文件夹
    public static final String TEMP_APK_DIR_NAME = BASE_DIR_NAME + "TEMP_APK_FILE" + "/";


    public static final int DIALOG_SHOW = 1123;
    public static final int DIALOG_DISMISS = 1124;

}
