package com.garnero.dida.android;

/**
 * 设置
 */
public class PerSettingActivity extends BaseActivity {
}
