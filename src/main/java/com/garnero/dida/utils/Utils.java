package com.garnero.dida.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garnero.dida.android.R;
import com.garnero.dida.model.AvatarData;
import com.garnero.dida.model.Banner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 常用工具: 日志, 登录状态, 日期转换, 轮播图转换
 */
public class Utils {
    private static final String TAG = "dida";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** The stored login token, null when no user has logged in (a device login alone is a guest). */
    public static Object getLogin4Sp(Context context) {
        String token = SharedPreUtils.getStrSharePre(context, KYConfig.SHAREDPRE_FILENAME, "token");
        return token.equals("") ? null : token;
    }

    /** Writes the launcher icon as PNG to the file the share uses. */
    public static void copyIconToSD(Context context) throws IOException {
        File file = new File(KYConfig.SDCARD_PIC_DIR_NAME + "ic_launcher.png");
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        FileOutputStream out = new FileOutputStream(file);
        try {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Formats a time given in seconds. */
    public static String transferLongToDate(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** Parses text with the pattern into milliseconds, 0 when it does not parse. */
    public static long transferStringToLongDate(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Pictures as banners that open the picture pager when clicked. */
    public static ArrayList<Banner> converBanner(ArrayList<AvatarData> pictures) {
        ArrayList<Banner> banners = converBannerNoAction(pictures);
        for (Banner banner : banners) banner.setSliderTarget("pic");
        return banners;
    }

    /** Pictures as plain banners: id and url only. */
    public static ArrayList<Banner> converBannerNoAction(ArrayList<AvatarData> pictures) {
        ArrayList<Banner> banners = new ArrayList<>();
        if (pictures == null) return banners;
        for (AvatarData picture : pictures) {
            Banner banner = new Banner();
            banner.setId(picture.getId());
            banner.setUrl(picture.getUrl());
            banners.add(banner);
        }
        return banners;
    }
}
