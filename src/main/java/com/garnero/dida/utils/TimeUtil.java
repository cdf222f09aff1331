/*
 * Declares an empty public class with no fields or methods.
 */
package com.garnero.dida.utils;

public class TimeUtil {
}
