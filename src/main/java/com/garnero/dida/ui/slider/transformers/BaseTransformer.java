package com.garnero.dida.ui.slider.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page transformer base: keeps the page in place unless isPagingEnabled(), then lets the subclass
 * apply its effect in onTransform. No screen sets a page transformer.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -view.getWidth() * position);
        onTransform(view, position);
    }

    protected boolean isPagingEnabled() {
        return false;
    }
}
