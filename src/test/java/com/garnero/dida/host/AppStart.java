/*
 * Runs the backend and the app from its launcher as Android would, stepping through each screen
 * the app opens. launch is the shared walk: it starts the launcher activity and then repeats a
 * fixed round for each activity. Each round grants a requested phone-state permission, settles the
 * looper, reports the screen, completes any splash video and moves to the next started activity.
 * run wraps that walk with a backend on a configurable port and writes a numbered PNG of each
 * screen to target/screens. StartTest reuses launch with its own callback.
 */
package com.garnero.dida.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.function.Consumer;

import shopbackend.ShopBackend;

/**
 * The start: the backend stand-in, then the app from its launcher as Android hosts it. The host
 * only grants the phone-state permission when asked, ends the splash video and saves each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The backend port comes from the "backend.port" system property and defaults to 18080.
        ShopBackend backend = Host.startBackend(Integer.getInteger("backend.port", 18080));
        try {
            final File dir = new File("target/screens");
            // A one-element array holds the screen counter, because the lambda can only capture
            // effectively final locals.
            final int[] count = {0};
            launch(activity -> {
                String name = activity.getClass().getSimpleName();
                System.out.println("screen: " + name);
                try {
                    // The counter is padded to two digits, so the first screen, SplashActivity, is
                    // saved as 01-SplashActivity.png.
                    Host.png(activity, new File(dir, String.format("%02d-%s.png", ++count[0], name)));
                } catch (Exception e) {
                    // Consumer cannot throw checked exceptions, so a failed save is rethrown
                    // unchecked and ends the walk.
                    throw new IllegalStateException(e);
                }
            });
        } finally {
            // The backend is stopped even when the walk fails.
            backend.stop();
        }
    }

    /** Starts the launcher activity and follows the screens it opens; returns the last one. */
    public static Activity launch(Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Host.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // The walk is bounded at ten rounds, so a chain of screens that keeps opening new ones
        // still ends.
        for (int i = 0; i < 10 && activity != null; i++) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE)) {
                // The permission is granted to the application first. A result marking every asked
                // permission as granted is then delivered, sized to match the request.
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            Host.settle(1500);
            onScreen.accept(activity);
            VideoView video = Host.find(activity.getWindow().getDecorView(), VideoView.class);
            // Completing the video through its listener lets the splash move on. A null player is
            // passed, so the listener must not use it.
            if (video != null && shadowOf(video).getOnCompletionListener() != null) {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            Activity next = Host.next(activity);
            // When no activity has been started, the current screen is the last one and is
            // returned.
            if (next == null) {
                return activity;
            }
            activity = next;
        }
        return activity;
    }
}
