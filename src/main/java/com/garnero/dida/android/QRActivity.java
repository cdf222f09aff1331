/*
 * Polls camera frames on the main thread every SCAN_DELAY milliseconds and tries to decode each
 * one with a ZXing MultiFormatReader. The first text found starts ProductListActivity with that
 * text as extra "barcode" and closes this screen. onCreate opens the camera driver and schedules
 * the first scan, and onDestroy cancels the pending scan before it closes the driver.
 */
package com.garnero.dida.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.garnero.dida.utils.Utils;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bar or QR code from the camera frames and opens the product list for the decoded
 * "barcode".
 */
public class QRActivity extends BaseActivity {
    private static final long SCAN_DELAY = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Reschedules itself after each miss and stops after a hit, so at most one scan is pending at
     * any time.
     */
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            String code = decode(CameraManager.get().requestFrame());
            if (code != null) {
                Utils.log("barcode->" + code);
                startActivity(new Intent(QRActivity.this, ProductListActivity.class).putExtra("barcode", code));
                finish();
            } else {
                handler.postDelayed(this, SCAN_DELAY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_layout);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // TRY_HARDER trades speed for accuracy. decodeWithState reuses the hints set on the
        // reader, so they are set once here and not for each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        CameraManager.get().openDriver();
        handler.postDelayed(scanTask, SCAN_DELAY);
    }

    private String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        // Holds one ARGB int per pixel, so a 640x480 frame needs 307,200 entries.
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(scanTask);
        CameraManager.get().closeDriver();
    }
}
