/*
 * Flips pages about their vertical center axis by 180 degrees per unit of position, and hides a
 * page once it has turned more than 90 degrees. For example, position 0.6 gives 108 degrees and
 * alpha 0.
 */
package com.garnero.dida.ui.slider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float rotation = 180f * position;

        ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0.0f : 1.0f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setRotationY(view, rotation);
    }
}
