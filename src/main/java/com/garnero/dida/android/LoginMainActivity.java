/*
 * Entry screen for a logged-out user. It opens the login or register screen on top of itself and
 * stays beneath them until a broadcast with the login-success action arrives, and then it
 * finishes.
 */
package com.garnero.dida.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.garnero.dida.utils.KYConfig;

/**
 * Logged-out entry: login or register. It finishes itself when login or register broadcasts
 * "KY_LOGIN_SUCCESS".
 */
public class LoginMainActivity extends BaseActivity {
    /**
     * Finishes on any intent delivered to it, so it is registered only with the login-success
     * filter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main_layout);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginMainActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginMainActivity.this, LoginRegisterActivity.class));
            }
        });
        registerReceiver(receiver, new IntentFilter(KYConfig.KY_LOGIN_SUCCESS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive this activity.
        unregisterReceiver(receiver);
    }
}
