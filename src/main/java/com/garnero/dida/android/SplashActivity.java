/*
 * Splash screen that shows the app version and makes sure READ_PHONE_STATE is granted. It starts a
 * device login when no login is stored and plays a language-specific intro video. When the video
 * finishes, the stored login state picks either LoginMainActivity or MainActivity, and the splash
 * closes itself. Refusing the permission on the first request shows a toast and ends the splash,
 * and the video pauses and resumes with the activity.
 */
package com.garnero.dida.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.garnero.dida.utils.HttpUtils;
import com.garnero.dida.utils.Urls;
import com.garnero.dida.utils.Utils;

import java.util.Locale;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Request code checked in onActivityResult; a cancelled result for it closes the splash.
     */
    private int LOGIN_RESULT_CODE = 100;

    /**
     * Request code for the permission prompt from onCreate. Granting it leads to init, and
     * refusing it closes the splash.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;
    private VideoView videoView;
    //接收到返回值的返回码
    private static final int MY_PERMISSIONS_READ_PHONE_STATE = 1922;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_layout);
        videoView = (VideoView) findViewById(R.id.videoView);
        PackageManager packageManager = getPackageManager();
        // 获取当前应用的版本信息
        PackageInfo packInfo;
        try {
            // Looks up this app's own package to show "v" plus its version name. A failed lookup
            // only leaves the label unset.
            packInfo = packageManager.getPackageInfo("com.garnero.dida.android", 0);
            TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
            versionNumber.setText("v" + packInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Below Android M the permission is granted at install time, so init runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_PERMISSIONS);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LOGIN_RESULT_CODE == requestCode) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    Toast.makeText(this, "无权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Handles the prompt started by permissionAction. Granting it goes straight to the video
        // without the login check in init.
        if (requestCode == MY_PERMISSIONS_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//当返回值为权限被通过的时候
                jumpToMain();
            } else {//当返回值为权限被禁止的时候
                Toast.makeText(this, "无权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The device login runs in the background, and the video starts without waiting for it. Only
     * the check when the video completes sees whether a login was stored by then.
     */
    private void init() {
        if (Utils.getLogin4Sp(x.app()) == null) {
            deviceLogin();
        }
        jumpToMain();
    }

    /**
     * Static, so it can start a device login without a splash instance. DeviceLoginCallback stores
     * the result.
     */
    public static void deviceLogin() {
        HttpUtils.doPost(new RequestParams(Urls.getLoginDeviceUrl()), new DeviceLoginCallback());
    }

    /**
     * 跳转到主界面
     */
    private void jumpToMain() {
        // The placeholder view covers the video until the player is prepared, so the screen never
        // shows an empty frame.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                findViewById(R.id.placeholder).setVisibility(View.GONE);
            }
        });
        // Any language code ending in "zh" gets the Chinese clip; every other locale gets the
        // English one. The URI is built from the package name and the raw resource id.
        if (isZh()) {
            videoView.setVideoURI(Uri.parse("android.resource://com.garnero.dida.android/" + R.raw.dida_splash_720));
        } else {
            videoView.setVideoURI(Uri.parse("android.resource://com.garnero.dida.android/" + R.raw.dida_splash_720_en));
        }
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The login state is read again when the video completes, so a device login that
                // finished during playback leads to MainActivity.
                if (Utils.getLogin4Sp(x.app()) == null) {
                    Intent mainIntent = new Intent(SplashActivity.this, LoginMainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }
            }
        });
    }

    public void permissionAction() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_READ_PHONE_STATE);
        } else {
            jumpToMain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a video that is playing. onResume restarts playback when the user comes
        // back.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            videoView.start();
        } catch (Exception e) {}
    }
}
