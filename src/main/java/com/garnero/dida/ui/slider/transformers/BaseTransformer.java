package com.garnero.dida.ui.slider.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page transformer base: resets the page's rotation, scale, pivot and offsets, keeps the page in
 * place unless isPagingEnabled(), then lets the subclass apply its effect in onTransform.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        ViewHelper.setRotation(view, 0f);
        ViewHelper.setRotationX(view, 0f);
        ViewHelper.setRotationY(view, 0f);
        ViewHelper.setScaleX(view, 1f);
        ViewHelper.setScaleY(view, 1f);
        ViewHelper.setPivotX(view, 0f);
        ViewHelper.setPivotY(view, 0f);
        ViewHelper.setTranslationY(view, 0f);
        ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -view.getWidth() * position);
        ViewHelper.setAlpha(view, 1f);
        onTransform(view, position);
    }

    protected boolean isPagingEnabled() {
        return false;
    }
}
