// Stand-in for the app's zxing-based camera manager (com.zxing.camera, not served by any registry). The
// camera is a device, so frames come from an image file instead: the path in the Java system property
// "dida.camera.frame", read and decoded with BitmapFactory (null when unset or unreadable).
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class CameraManager {
    public static final String FRAME_PROPERTY = "dida.camera.frame";
    private static CameraManager cameraManager;
    private boolean open;

    public static void init(Context context) {
        if (cameraManager == null) cameraManager = new CameraManager();
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver() {
        open = true;
    }

    public void closeDriver() {
        open = false;
    }

    /** The current frame, or null when the driver is closed or no readable frame file is set. */
    public Bitmap requestFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (!open || path == null || path.isEmpty()) return null;
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
