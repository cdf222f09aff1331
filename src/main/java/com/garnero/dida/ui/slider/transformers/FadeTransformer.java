/*
 * Fades pages by position. Alpha is 1 at 0 and falls linearly to 0 at -1 or 1, so -0.25 gives 0.75
 * and 0.25 gives 0.75. Pages more than one position away are held at 0.6.
 */
package com.garnero.dida.ui.slider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position < -1 || position > 1) {
            ViewHelper.setAlpha(view, 0.6f);
        } else if (position <= 0 || position <= 1) {
            if (position <= 0) {
                ViewHelper.setAlpha(view, 1.0f + position);
            } else {
                ViewHelper.setAlpha(view, 1 - position);
            }

        } else if (position == 0) {
            ViewHelper.setAlpha(view, 1f);
        }
    }
}
