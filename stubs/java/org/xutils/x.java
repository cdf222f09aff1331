// Stand-in for xUtils3's org.xutils.x entry point (not served by any registry), written from this app's callers.
package org.xutils;

import android.app.Activity;
import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public final class x {
    private static Application app;
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();
    private static final ViewInjector VIEW = new ViewInjector();

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }

        /** This stand-in writes no debug log either way. */
        public static void setDebug(boolean d) {
        }
    }

    /** Fills the activity's own @ViewInject fields with findViewById. */
    public static class ViewInjector {
        /**
         * Unlike xUtils3, fields declared in superclasses are not filled here.
         */
        public void inject(Activity activity) {
            for (Field f : activity.getClass().getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(activity, activity.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
