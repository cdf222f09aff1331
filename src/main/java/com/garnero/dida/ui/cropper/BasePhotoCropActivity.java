package com.garnero.dida.ui.cropper;

import android.app.Activity;
import android.content.Intent;

import com.garnero.dida.android.BaseFragmentActivity;

/**
 * A screen that takes or picks a photo and crops it: results of the camera and crop requests go
 * to CropHelper, which calls back the CropHandler methods.
 */
public abstract class BasePhotoCropActivity extends BaseFragmentActivity implements CropHandler {
    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }
}
