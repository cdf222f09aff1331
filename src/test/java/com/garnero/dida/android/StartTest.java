/*
 * Starts the app from its launcher through AppStart.launch, recording each screen. It checks that
 * the first screen is SplashActivity showing version "v1.0" and that the walk ends on
 * LoginMainActivity.
 */
package com.garnero.dida.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garnero.dida.host.AppStart;
import com.garnero.dida.host.BackendTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends BackendTest {

    @Test
    public void newUserGoesFromSplashToLoginMain() throws Exception {
        List<Activity> screens = new ArrayList<>();
        Activity last = AppStart.launch(screens::add);
        assertTrue(screens.get(0) instanceof SplashActivity);
        assertEquals("v1.0", ((TextView) screens.get(0).findViewById(R.id.versionNumber)).getText().toString());
        assertTrue(last instanceof LoginMainActivity);
    }
}
