/*
 * Leaves pages at or left of center in place and shifts pages on the right leftward by width times
 * position. For example, 0.5 on a 1000-pixel page gives -500.
 */
package com.garnero.dida.ui.slider.transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
    }
}
