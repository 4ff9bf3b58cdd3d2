/*
 * The start: the server stand-in and the app in Robolectric, from the launcher activity (the splash)
 * on to MainActivity on the map screen; a splash left before that opens nothing. It writes what the
 * screen shows to target/screen.png (Robolectric's native graphics draw real pixels); the README's
 * start command runs this test alone.
 */
package com.solvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.stream.MapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The qualifiers fix a 411 by 891 dp screen at xxhdpi, three pixels per dp, so the drawn screen is
 * 1233 by 2673 pixels; NATIVE graphics make the draw below produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStartTest {
    @Test
    public void launcherOpensMainActivityOnTheMapScreen() throws Exception {
        StubServer.ensureStarted();
        ActivityController<FirstLaunchActivity> splash = Robolectric.buildActivity(FirstLaunchActivity.class).setup();
        // Advances the main looper's clock by three seconds, running any delayed task that falls
        // due in that time, including the splash's hand-off.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // MainActivity is started with the intent the splash sent, so it gets whatever extras the
        // splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Twenty rounds each move the looper clock on by 100 ms and sleep 25 ms of real time, so
        // work on other threads can post back and the map fragment can be set.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(main.currentFragment instanceof MapFragment);

        View root = main.getWindow().getDecorView();
        // Uses the decor view's size after layout; setup() and the idle rounds have run the layout
        // pass, so the size is not zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the directory the test run starts in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    @Test
    public void splashLeftEarlyOpensNothing() {
        ActivityController<FirstLaunchActivity> splash = Robolectric.buildActivity(FirstLaunchActivity.class).setup();
        // The splash is destroyed before its delay ends; the idle below would run the hand-off if
        // it were still pending.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
