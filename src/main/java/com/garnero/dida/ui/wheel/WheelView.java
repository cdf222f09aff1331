package com.garnero.dida.ui.wheel;

/**
 * The wheel picker named by the wheel listeners. No screen uses a wheel (birthdays use
 * DatePickerDialog), so only the type exists.
 */
public class WheelView {
}
