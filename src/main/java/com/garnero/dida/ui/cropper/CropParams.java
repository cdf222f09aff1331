package com.garnero.dida.ui.cropper;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Settings for an image-crop request. The no-argument constructor leaves uri and type null, every
 * flag false and every size 0.
 */
public class CropParams {
	public static final int DEFAULT_ASPECT_X = 100;
	public static final int DEFAULT_ASPECT_Y = 100;
	public static final int DEFAULT_OUTPUT_X = 500;
	public static final int DEFAULT_OUTPUT_Y = 500;
	public static final String CROP_TYPE = "image/*";
	public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG
			.toString();

	/**
	 * Indicate the cropping window aspect ratio
	 */
	public int aspectX;
	public int aspectY;

	/**
	 * Indicate the output image size
	 */
	public int outputX;
	public int outputY;

	/**
	 * scale image up if needed
	 */
	public boolean scaleUpIfNeeded;

	/**
	 * Uri to store the image temporarily
	 */
	public Uri uri;

	/**
	 * Output format
	 */
	public String outputFormat;

	/**
	 * Indicate cropping interaction
	 */
	public String crop;

	/**
	 * Turn off face detection on cropping window
	 */
	public boolean noFaceDetection;

	/**
	 * Scale the cropping window
	 */
	public boolean scale;

	/**
	 * Return Data. NOT RECOMMENDED
	 */
	public boolean returnData;

	/**
	 * File type(MIME)
	 */
	public String type;

	/**
	 * Leaves all parameters unset
	 */
	public CropParams() {
	}

	/**
	 * initialize default parameters for image cropping
	 */
	public CropParams(int iscircle) {
		// Only this constructor fills in defaults: a temporary uri, JPEG output and the crop
		// flags.
		uri = CropHelper.buildUri();
		type = CROP_TYPE;
		outputFormat = OUTPUT_FORMAT;
		// crop is the string "true", not a boolean.
		crop = "true";
		scale = true;
		returnData = false;
		noFaceDetection = true;
		scaleUpIfNeeded = true;

		// Any value other than 1 or 2 leaves the aspect and output sizes at 0. Both branches set a
		// square 100:100 ratio at 500x500.
		if (iscircle == 1) {
			aspectX = DEFAULT_ASPECT_X;
			aspectY = DEFAULT_ASPECT_Y;
			outputX = DEFAULT_OUTPUT_X;
			outputY = DEFAULT_OUTPUT_Y;
		} else if (iscircle == 2) {
			aspectX = DEFAULT_ASPECT_X;
			aspectY = DEFAULT_ASPECT_Y;
			outputX = DEFAULT_OUTPUT_X;
			outputY = DEFAULT_OUTPUT_Y;
		}

	}
}
