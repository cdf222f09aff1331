/*
 * Shows the about screen: it puts the installed package's versionName after a fixed label and
 * closes when the back button is pressed.
 */
package com.garnero.dida.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们: app name and installed version.
 */
public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        // Stays empty if the package lookup throws, so the label then shows with nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.screens_version) + version);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
