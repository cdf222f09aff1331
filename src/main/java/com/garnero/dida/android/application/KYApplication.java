/*
 * Sets up app-wide services once per process start. It records the instance for static context
 * access, stores screen metrics in KYConfig, creates the storage folders, and configures the image
 * loader with a size-capped disk cache. It then initializes the xUtils and camera helpers and
 * registers Mi push only when running in the main process. Static fields keep the context and a
 * single push message handler reachable from other classes after onCreate has run.
 */
package com.garnero.dida.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garnero.dida.android.R;
import com.garnero.dida.android.receiver.XiaomiMessageReceiver;
import com.garnero.dida.utils.FileOperator;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zxing.camera.CameraManager;

import java.io.File;
import java.util.List;

import org.xutils.x;

public class KYApplication extends Application {


    public static final String TAG = "com.garnero";
    public static File sdCardDir = Environment.getExternalStorageDirectory();
    /**
     * Assigned at the start of onCreate; getAppContext returns null before that.
     */
    private static KYApplication mcontext;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public static Context getAppContext() {
        return mcontext;
    }
    private String value;
    private static final String VALUE="temp";
    //小米推送

    public static final String APP_ID="YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY="YOUR_MIPUSH_APP_KEY";
    /**
     * Created on the first onCreate that finds it null, then shared through getHandler.
     */
    private static XiaomiMessageReceiver.DemoHandler handler = null;



    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps so any code using getAppContext sees this instance.
        mcontext = this;
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int densityDpi = dm.densityDpi;
        // Pixel width, height and density are kept in KYConfig so other code can read them without
        // a Context.
        KYConfig.disW = screenWidth;
        KYConfig.disH = screenHeight;
        KYConfig.disDpi = densityDpi;
        // The folders are created before the icon copy and before the image cache directory below
        // is used.
        FileOperator.creatSDDir(KYConfig.BASE_NAME);
        FileOperator.creatSDDir(KYConfig.PIC_DIR_NAME);
        FileOperator.creatSDDir(KYConfig.APK_DIR_NAME);
        FileOperator.creatSDDir(KYConfig.TEMP_APK_DIR_NAME);
        // A failed icon copy is swallowed so startup continues.
        try{
            Utils.copyIconToSD(this);
        }catch (Exception ex){

        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default02)
                .showImageOnFail(R.mipmap.default02) // image加载失败后图片
                .cacheInMemory(true) // 是否内存缓存
                .cacheOnDisc(true) // 是否本地缓存
                .build();
        // The disk cache lives in the picture folder. 50 * 1024 * 1024 is 52,428,800 bytes, the
        // same cap given to both discCacheSize and the cache object.
        File cacheDir = new File(KYConfig.SDCARD_PIC_DIR_NAME);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024 ) // 硬盘缓存50MB
                .discCacheFileCount(100)
                .writeDebugLogs()
                .discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024)) // the 50MB cap, in cacheDir
                .build();
        // Must run before any displayImage call, such as ShoppingCartHelper.bind, because the
        // loader singleton uses this configuration.
        ImageLoader.getInstance().init(config);

        x.Ext.init(this);
        x.Ext.setDebug(false); // 不输出debug日志


        CameraManager.init(this);


        // Application.onCreate runs in each process of the app, so push is registered from the
        // main one alone.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        // Sends the push SDK's log output to Logcat under TAG; tags set by the SDK are ignored.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(KYApplication.TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(KYApplication.TAG, content);
            }


        };
        Logger.setLogger(this, newLogger);
        if (handler == null) {
            handler = new XiaomiMessageReceiver.DemoHandler(getApplicationContext());
        }
        setValue(VALUE);

    }


    // 仅在主进程中注册推送
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Returns true only when the entry with this pid has exactly the package name, which is
        // the default name of the main process. A process whose name adds a suffix to the package
        // name fails the equals check.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    public static XiaomiMessageReceiver.DemoHandler getHandler() {
        return handler;
    }

}
