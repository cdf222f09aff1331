/*
 * Base screen for taking an avatar image from the camera or the gallery and saving the cropped
 * result as a JPEG file on external storage. The two take methods start the crop helper's intents.
 * When a cropped image arrives through onPhotoCropped, a background task decodes it from the crop
 * parameters' uri and writes it as targetDir plus temp.jpg. Back on the UI thread, the task
 * announces the file to the media scanner and passes a ThumbBean to the subclass through
 * doGetThumb.
 */
package com.garnero.dida.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.garnero.dida.model.ThumbBean;
import com.garnero.dida.ui.cropper.BasePhotoCropActivity;
import com.garnero.dida.ui.cropper.CropHelper;
import com.garnero.dida.ui.cropper.CropParams;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像剪切
 * 
 */

public abstract class AvatarCropperPhotoActivity extends BasePhotoCropActivity {
	
	public Context context=this;
	private String mCameraPhotoFilePath;
	static File sdCardDir = Environment.getExternalStorageDirectory();
	/**
	 * Every crop overwrites the same file, temp.jpg in this folder, so a subclass should use the
	 * result before the next crop.
	 */
	private static String targetDir = sdCardDir.getPath() + "/com_didagou/PIC_FILE/";
	private String mPhotoName = "temp.jpg";
	private Uri uri;
	CropParams mCropParams = new CropParams(2);

	/**
	 * 拍照获取图片
	 */
	public void takePhotoFromCamera() {
		// Request codes 128 and 127 tell camera and gallery results apart.
		startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri),
				128);

	}

	public void takePhotoFromAlbum() {
		startActivityForResult(
				CropHelper.buildCropFromGalleryIntent(mCropParams),
				127);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		this.uri = uri;
		new OperateCropImageTask().execute(uri);

	}

	private class OperateCropImageTask extends
			AsyncTask<Object, Void, Integer> {
		private Bitmap photo = null;
		private ProgressDialog dialog;
		private String thumbnailPath;

		protected void onPreExecute() {
			super.onPreExecute();
			if (!isFinishing()) {
				dialog = new ProgressDialog(AvatarCropperPhotoActivity.this);
				dialog.setMessage("正在处理图片，请稍候...");
				dialog.show();
				dialog.setCancelable(false);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				photo = CropHelper.decodeUriAsBitmap(
						context,
						mCropParams.uri);

				File imageFile = new File(targetDir, mPhotoName);
				if (!imageFile.exists()) {
					imageFile.createNewFile();
				} else {
					imageFile.delete();
				}

				if (photo != null) {
					FileOutputStream fos = new FileOutputStream(imageFile);
					if (photo
							.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						fos.flush();
					}
					fos.close();

				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return 1;
		};

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is null when the activity was already finishing in onPreExecute, hence
			// the checks.
			if (dialog != null && dialog.isShowing() && !isFinishing()) {
				dialog.dismiss();
			}

			File file = new File(targetDir + mPhotoName);
			// Only when the file exists is its uri broadcast to the media scanner so galleries
			// list it. The subclass then gets the task result, the uri string, the path,
			// thumbnailPath and the decoded bitmap, which may be null.
			if (file.exists()) {
				mCameraPhotoFilePath = file.getPath();
				Uri fileUri = Uri.fromFile(file); // 将拍摄的照片将入图库
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
				ThumbBean thumbBean = new ThumbBean(result,
						fileUri.toString(), mCameraPhotoFilePath,
						thumbnailPath, photo);
				doGetThumb(thumbBean);
				setResult(Activity.RESULT_OK);
			}

		}

	}
	
	/**
	 * Subclasses receive the saved image here on the UI thread, after the progress dialog has been
	 * dismissed.
	 */
	abstract void doGetThumb(ThumbBean thumbBean);

	@Override
	public void onCropCancel() {

	}

	@Override
	public void onCropFailed(String message) {

	}
}
