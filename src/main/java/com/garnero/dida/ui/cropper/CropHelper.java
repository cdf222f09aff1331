/*
 * handleResult acts only on REQUEST_CAMERA and REQUEST_CROP. A camera result is passed on to the
 * system crop action on params.uri, and that action's result comes back as REQUEST_CROP. A crop
 * result ends in onPhotoCropped(params.uri), after the picked picture has been copied into the
 * cache file if the picker wrote nothing there. RESULT_CANCELED goes to onCropCancel, and any
 * other non-OK code goes to onCropFailed.
 */
package com.garnero.dida.ui.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the camera, gallery and crop intents and turns their results into CropHandler calls.
 * The crop always writes to CropParams.uri, a content:// address of the cache file that the
 * app's FileProvider hands to the camera and the cropper with read and write grants.
 */
public class CropHelper {
    /**
     * The only request codes handleResult reacts to; results for other codes in the same activity
     * pass through.
     */
    private static final int REQUEST_CROP = 127;
    private static final int REQUEST_CAMERA = 128;
    private static final String CROP_CACHE_FILE = "crop_cache_file.jpg";
    private static final String AUTHORITY = "com.garnero.dida.android.fileprovider";
    private static final int GRANTS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    /**
     * The cache file lives in a fixed directory under external storage; mkdirs creates it when
     * needed, and its result is not checked.
     */
    private static File cacheFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "com_didagou/PIC_FILE");
        dir.mkdirs();
        return new File(dir, CROP_CACHE_FILE);
    }

    public static Uri buildUri() {
        // Content Uri for the cache file from the FileProvider under AUTHORITY; x.app() supplies
        // the application context.
        return FileProvider.getUriForFile(x.app(), AUTHORITY, cacheFile());
    }

    public static Intent buildCaptureIntent(Uri uri) {
        // The camera writes its photo to uri; the grant flags let the camera app write to the
        // content Uri.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(GRANTS);
    }

    public static Intent buildCropFromGalleryIntent(CropParams params) {
        // A stale crop must not pass for the new one (see handleResult).
        cacheFile().delete();
        // The picker gets the same crop extras, so a picker that crops writes straight to
        // params.uri.
        return fillCropExtras(new Intent(Intent.ACTION_GET_CONTENT).setType(params.type), params);
    }

    private static Intent buildCropFromUriIntent(CropParams params) {
        // Crops in place: the input data and EXTRA_OUTPUT are the same params.uri.
        return fillCropExtras(new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, params.type), params);
    }

    private static Intent fillCropExtras(Intent intent, CropParams params) {
        // Each CropParams value is copied into an extra of its own, with EXTRA_OUTPUT naming where
        // the result goes.
        return intent.addFlags(GRANTS).putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            // Returns null when the Uri cannot be opened or read; BitmapFactory also returns null
            // for data it cannot decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        // The activity can forward every result; only the two crop-flow codes are handled.
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
            return;
        }
        // Checked before getCropParams, so a cancel never asks the handler for params.
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        // Any code other than OK and CANCELED fails: a result code of 5 gives "Crop failed, result
        // code 5".
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("Crop failed, result code " + resultCode);
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            try {
                // The photo just taken at params.uri is cropped next; its result returns as
                // REQUEST_CROP and reaches the branch below.
                handler.getContext().startActivityForResult(buildCropFromUriIntent(params), REQUEST_CROP);
            } catch (ActivityNotFoundException e) {
                // No cropper on this device: the photo itself is the result.
                handler.onPhotoCropped(params.uri);
            }
            return;
        }
        // A picker that did not crop returns the picture's Uri and leaves params.uri unwritten.
        File out = cacheFile();
        // Copies only when the file is empty or missing (length() is 0 for a missing file) and the
        // picker returned a Uri. A non-empty file already holds the cropper's output, or after the
        // camera path the photo or its crop.
        if (out.length() == 0 && data != null && data.getData() != null) {
            try {
                copy(handler.getContext(), data.getData(), out);
            } catch (Exception e) {
                // String.valueOf turns a null message into "null" rather than passing null on.
                handler.onCropFailed(String.valueOf(e.getMessage()));
                return;
            }
        }
        // params.uri names the file filled here only when it came from buildUri.
        handler.onPhotoCropped(params.uri);
    }

    private static void copy(Context context, Uri from, File to) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            // Stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
