// Stand-in for the yancy image-selector library's entry point (not served by any registry): opens the
// picker activity for result; the chosen paths come back as the string list extra "select_result".
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class ImageSelector {
    static final String EXTRA_RESULT = "select_result";
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig imageConfig) {
        config = imageConfig;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), imageConfig.requestCode);
    }
}
