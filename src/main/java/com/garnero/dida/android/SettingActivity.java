/*
 * Settings screen that links its rows to actions: the profile screen, a password reset started for
 * a result, a sound switch saved to shared preferences, and logout. The password reset reports
 * back through onActivityResult, which matches it by REQUEST_PWD.
 */
package com.garnero.dida.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.garnero.dida.utils.ExitUtil;
import com.garnero.dida.utils.KYConfig;
import com.garnero.dida.utils.SharedPreUtils;

/**
 * 设置: profile, change password, the cart sound switch ("voice_open") and logout.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Request code that ties the ForgotPwdTwoActivity result to the toast in onActivityResult.
     */
    private static final int REQUEST_PWD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.info_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, PerInfoActivity.class));
            }
        });
        findViewById(R.id.pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // usrStr is "zone phone"; the password reset takes the phone alone, as registration does.
                String usrStr = SharedPreUtils.getStrSharePre(SettingActivity.this, KYConfig.SHAREDPRE_FILENAME, "usrStr");
                // Keeps the text after the last space, so "86 12345" gives "12345". With no space,
                // lastIndexOf gives -1 and the whole string is kept.
                String mobile = usrStr.substring(usrStr.lastIndexOf(' ') + 1);
                startActivityForResult(new Intent(SettingActivity.this, ForgotPwdTwoActivity.class)
                        .putExtra("mobile", mobile), REQUEST_PWD);
            }
        });
        CheckBox voiceCb = (CheckBox) findViewById(R.id.voice_cb);
        // Defaults to on when the key was never written. Each toggle writes the new state at once.
        voiceCb.setChecked(SharedPreUtils.getBooleanSharePre(this, KYConfig.SHAREDPRE_FILENAME, "voice_open", true));
        voiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreUtils.setBooleanSharePre(SettingActivity.this, KYConfig.SHAREDPRE_FILENAME, "voice_open", isChecked);
            }
        });
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Clears the saved login and broadcasts the logout action to any registered listeners. It then
     * opens the logged-out entry screen before closing this one.
     */
    private void logout() {
        ExitUtil.forgetLogin(this);
        sendBroadcast(new Intent(KYConfig.KY_LOGOUT));
        startActivity(new Intent(this, LoginMainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, shows nothing.
        if (requestCode == REQUEST_PWD && resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.screens_pwd_changed, Toast.LENGTH_SHORT).show();
        }
    }
}
