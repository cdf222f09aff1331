/*
 * Touch gesture detector contract: it consumes MotionEvents, reports whether scaling is active,
 * and notifies a listener.
 */
package com.garnero.dida.ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
