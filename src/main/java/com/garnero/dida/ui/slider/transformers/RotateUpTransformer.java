/*
 * Rotates each page about its top-center point by -15 degrees per unit of position, so position 1
 * tilts -15 degrees and -1 tilts 15, with horizontal translation reset to zero.
 */
package com.garnero.dida.ui.slider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        ViewHelper.setPivotX(view, width * 0.5f);
        ViewHelper.setPivotY(view, 0.0f);
        ViewHelper.setTranslationX(view, 0.0f);
        ViewHelper.setRotation(view, rotation);
    }

    /**
     * Reports true through the base class's paging hook.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
