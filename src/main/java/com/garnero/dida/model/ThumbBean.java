/*
 * Thumbnail record set once by the constructor with an id, file uri, image path, thumbnail path
 * and an in-memory Bitmap; only image_path and the bitmap can be read back.
 */
package com.garnero.dida.model;

import android.graphics.Bitmap;

public class ThumbBean {

    private int id;
    private String fileUri;
    private String image_path;
    private String thumbnailPath;
    private Bitmap bitmap;

    public ThumbBean(int id, String fileUri, String image_path, String thumbnailPath, Bitmap bitmap) {
        this.id = id;
        this.fileUri = fileUri;
        this.image_path = image_path;
        this.thumbnailPath = thumbnailPath;
        this.bitmap = bitmap;
    }

    public String getImage_path() { return image_path; }
    public Bitmap getBitmap() { return bitmap; }
}
