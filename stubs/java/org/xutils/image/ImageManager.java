// Stand-in for xUtils3's image manager behind x.image() (not served by any registry): loads an http(s) URL
// (or a local file path) on a background thread, decodes it with BitmapFactory and sets it on the main
// thread; loading / failure drawables, circular crop, a memory cache and an optional disk cache directory.
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.http.HttpManager;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageManager {
    private static final ImageOptions DEFAULT = new ImageOptions();
    private final LruCache<String, Bitmap> memCache = new LruCache<>(64);
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    public void bind(ImageView view, String url) {
        bind(view, url, DEFAULT);
    }

    public void bind(final ImageView view, final String url, final ImageOptions opts) {
        final String key = url + (opts.circular ? "#circle" : "");
        pending.put(view, key);
        Bitmap cached = memCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (opts.loadingDrawableId != 0) view.setImageResource(opts.loadingDrawableId);
        HttpManager.EXECUTOR.execute(() -> {
            Bitmap bmp = null;
            try {
                bmp = load(url, opts);
                if (bmp != null && opts.circular) bmp = circle(bmp);
            } catch (Exception ignored) {
                // failure drawable below
            }
            final Bitmap result = bmp;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!key.equals(pending.get(view))) return; // the view was bound to another URL since
                pending.remove(view);
                if (result != null) {
                    memCache.put(key, result);
                    view.setImageBitmap(result);
                } else if (opts.failureDrawableId != 0) {
                    view.setImageResource(opts.failureDrawableId);
                }
            });
        });
    }

    private static Bitmap load(String url, ImageOptions opts) throws IOException {
        if (url == null || url.isEmpty()) return null;
        if (!url.startsWith("http")) return BitmapFactory.decodeFile(url);
        RequestParams params = new RequestParams(url);
        if (opts.paramsBuilder != null) params = opts.paramsBuilder.buildParams(params, opts);
        File cacheFile = null;
        // Images are cached on disk only when a ParamsBuilder sets a cache directory name;
        // xUtils3's image loader keeps a disk cache by default.
        if (params.getCacheDirName() != null) {
            cacheFile = new File(params.getCacheDirName(), Integer.toHexString(url.hashCode()) + ".img");
            if (cacheFile.isFile()) {
                Bitmap b = BitmapFactory.decodeFile(cacheFile.getPath());
                if (b != null) return b;
            }
        }
        byte[] data = HttpManager.fetch(HttpMethod.GET, params);
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bmp != null && cacheFile != null && (cacheFile.getParentFile().isDirectory() || cacheFile.getParentFile().mkdirs())) {
            Files.write(cacheFile.toPath(), data);
        }
        return bmp;
    }

    private static Bitmap circle(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
