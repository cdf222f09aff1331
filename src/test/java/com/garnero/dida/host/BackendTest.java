package com.garnero.dida.host;

import android.support.v4.content.FileProvider;

import com.garnero.dida.model.LoginUserData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import shopbackend.ShopBackend;

/** Base of the app's tests: a fresh backend stand-in for each test, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected ShopBackend backend;

    @Before
    public void startBackend() {
        backend = Host.startBackend(0);
        LoginUserData.resetInstance(null); // statics outlive a test in the sandbox; the stored user does not
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // so does the provider's root, a per-test folder
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
