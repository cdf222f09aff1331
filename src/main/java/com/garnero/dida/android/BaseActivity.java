package com.garnero.dida.android;

import android.app.Activity;

/**
 * Base of the plain (non-fragment) screens. The permission calls (checkSelfPermission,
 * requestPermissions, onRequestPermissionsResult) come from Activity itself.
 */
public class BaseActivity extends Activity {
}
