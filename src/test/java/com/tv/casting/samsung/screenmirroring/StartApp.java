/*
 * Has no assertions. servers() runs AppRun.servers() once for the class, and start() calls
 * AppRun.wifiUp() before it launches SplashActivity and settles the run, so the test fails only if
 * one of these calls throws.
 */
package com.tv.casting.samsung.screenmirroring;

import com.tv.casting.samsung.screenmirroring.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric hosts the app, which is created as Android would
 * create it, and the launcher activity runs against the stand-in servers until start-up settles.
 * Each screen and dialog it reaches is printed with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Test
    public void start() {
        AppRun.wifiUp();
        AppRun run = AppRun.launch(SplashActivity.class);
        run.settle(5000, 60000);
    }
}
