/*
 * Declares an empty playback model class with no fields or methods.
 */
package com.garnero.dida.model;

public class ZBPlayBackModel{
	/**
	 * 回放用的model
	 */
}
