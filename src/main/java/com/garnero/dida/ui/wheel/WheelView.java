package com.garnero.dida.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker named by the wheel listeners. No screen uses a wheel (birthdays use
 * DatePickerDialog), so only the type exists.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
