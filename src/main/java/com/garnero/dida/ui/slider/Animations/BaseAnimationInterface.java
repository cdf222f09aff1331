/*
 * Slider animation hooks that prepare the leaving and entering views, then react as the current
 * item disappears and the next appears.
 */
package com.garnero.dida.ui.slider.Animations;

import android.view.View;

public interface BaseAnimationInterface {

    public void onPrepareCurrentItemLeaveScreen(View current);

    public void onPrepareNextItemShowInScreen(View next);

    public void onCurrentItemDisappear(View view);

    public void onNextItemAppear(View view);
}
