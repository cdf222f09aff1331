package com.garnero.dida.ui.cropper;

import android.app.Activity;
import android.net.Uri;

/**
 * Receives the outcome of an image crop, and supplies the parameters and activity the crop needs.
 */
public interface CropHandler {
	/**
	 * Called when got the correct result from image cropper intent.
	 */
	public void onPhotoCropped(Uri uri);

	/**
	 * Called if user canceled the cropping activity.
	 */
	public void onCropCancel();

	/**
	 * Called if encountered anything bad happened.
	 * 
	 * @param message
	 */
	public void onCropFailed(String message);

	/**
	 * Returns the default cropping parameters.
	 */
	public CropParams getCropParams();

	/**
	 * Returns the activity context.
	 */
	public Activity getContext();
}
