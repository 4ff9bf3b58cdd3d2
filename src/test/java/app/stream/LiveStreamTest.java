/*
 * The live screen against the server stand-in: opened from the dock or the bar, it shows its idle
 * state with the camera switch clear of that chrome; its live button publishes
 * (a publish session from the stream server becomes an RTMP URL on the stand-in's RTMP port) with
 * the microphone choice made before, publishes again to the same session when the ingest comes
 * back after the library's retries, and its stop (launched on the IO scope, as the live button
 * does) updates the views on the main thread and ends the session. The background pipeline sets
 * up once and refuses to stream without a camera. Plus the quality-preset rule and the location
 * tracker's fix handling that the start gates rely on.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.LocationProvider;
import app.api.LocationUpdater;
import app.api.StreamConfig;
import app.api.StreamState;
import app.api.ThemeTinter;
import app.auth.AuthManager;


import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import com.pedro.encoder.input.sources.audio.MicrophoneSource;
import com.solvorio.MainActivity;
import com.solvorio.R;
import com.solvorio.StreamingService;

import streaming.StreamingManager;
import stubserver.Api;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamTest {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Waits up to 40 s of real time, the main looper's clock moving along (for the app's delays). */
    private static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Runs a suspend call on a worker thread while the main looper keeps running. */
    private static Object await(Function2<CoroutineScope, Continuation<Object>, Object> block) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                result.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        waitFor(() -> !worker.isAlive());
        if (failure.get() != null) throw new AssertionError(failure.get());
        return result.get();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void liveScreenShowsItsIdleState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO);
        // Two back lenses and a front camera: the camera switch shows.
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        int[] facing = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_BACK,
                CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < facing.length; i++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing[i]);
            shadowOf(camera).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{2.2f * (i + 1)});
            shadowOf(cameras).addCamera(String.valueOf(i), camera);
        }
        // From the dock (the default) and from the pill bar, whose floating button reaches highest.
        for (String mode : new String[]{"large_icons", "pill"}) {
            app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
                    .putString("switchcam_ui_bottom", mode).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            (mode.equals("pill") ? activity.fabStream : activity.dockLive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StreamFragment fragment = (StreamFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            View root = fragment.requireView();
            TextView name = root.findViewById(R.id.tv_stream_name);
            assertEquals(new AuthManager(app).getStreamInstanceId(), name.getText().toString());
            assertEquals(View.GONE, root.findViewById(R.id.tv_viewers_count).getVisibility());
            assertFalse(fragment.isLive);
            Rect cameraSwitch = screenRect(root.findViewById(R.id.btn_camera_switch));
            for (View chrome : new View[]{activity.bottomDock, activity.bottomBar, activity.fabStream}) {
                assertFalse(mode, chrome.isShown() && Rect.intersects(cameraSwitch, screenRect(chrome)));
            }
        }
    }

    private static Rect screenRect(View view) {
        assertTrue(view.isShown());
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void liveButtonPublishesToTheServerAndStopEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("device_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("stream_orientation_lock_tip_dismissed_android", true).commit();
        // A signed-in account (the tier with the mic button).
        AuthManager auth = new AuthManager(app);
        await((scope, c) -> auth.requestEmailOTP("live@example.org", c));
        String code = Api.lastEmailCode("live@example.org");
        assertNotNull(await((scope, c) -> auth.verifyEmailOtp("live@example.org", code, c)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StreamFragment fragment = new StreamFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Microphone off before going live.
        fragment.requireView().findViewById(R.id.btn_stream_mic_toggle).performClick();
        // The host has no hardware-drawn TextureView: hand the preview texture its surface.
        TextureView texture = fragment.requireView().findViewById(R.id.stream_live_texture);
        ReflectionHelpers.setField(texture, "mSurface", new SurfaceTexture(false));
        fragment.startPreview();
        waitFor(() -> fragment.previewActive);
        assertTrue(fragment.previewActive);

        fragment.checkPermissionsBeforeStart();
        waitFor(() -> fragment.isLive && !fragment.connecting);
        assertTrue(fragment.isLive);
        assertFalse(fragment.connecting);
        assertTrue(fragment.publisher.isActive);
        assertNotNull(fragment.apiService.getPublishSession());
        View root = fragment.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_viewers_count).getVisibility());
        TextView notice = root.findViewById(R.id.tv_stream_notice);
        assertEquals(app.getString(R.string.stream_connected), notice.getText().toString());
        assertTrue(((MicrophoneSource) fragment.publisher.stream.getAudioSource()).isMuted());
        assertEquals(app.getString(R.string.stream_mic_off),
                root.findViewById(R.id.btn_stream_mic_toggle).getContentDescription());
        // A mic tap while live unmutes the running stream.
        root.findViewById(R.id.btn_stream_mic_toggle).performClick();
        assertFalse(((MicrophoneSource) fragment.publisher.stream.getAudioSource()).isMuted());
        // Focus while live aims at the centre of the preview.
        new StreamClickListener(fragment, 7).onClick(texture);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(fragment.publisher.stream.getVideoSource(), "focusX"), 0.01f);

        // The ingest goes away past the library's retries (the app's own attempts begin), then
        // comes back: the app publishes again to the same session.
        Object session = fragment.apiService.getPublishSession();
        String url = fragment.publisher.getActiveUrl();
        StubServer.setRtmpOpen(false);
        waitWithClock(() -> fragment.getReconnectCount() > 0);
        assertTrue(fragment.getReconnectCount() > 0);
        StubServer.setRtmpOpen(true);
        waitWithClock(() -> app.getString(R.string.stream_connected).equals(notice.getText().toString()));
        assertEquals(app.getString(R.string.stream_connected), notice.getText().toString());
        assertTrue(fragment.isLive);
        assertTrue(fragment.publisher.isActive);
        assertEquals(url, fragment.publisher.getActiveUrl());
        assertSame(session, fragment.apiService.getPublishSession());

        // The live button's stop: ToggleStateTask on ioScope, views updated on the main thread.
        kotlinx.coroutines.Job job = BuildersKt.launch(fragment.ioScope, EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT, new ToggleStateTask(fragment, null));
        waitFor(job::isCompleted);
        assertFalse(job.isCancelled());
        assertFalse(fragment.isLive);
        assertFalse(fragment.publisher.isActive);
        assertNull(fragment.apiService.getPublishSession());
        assertEquals(View.GONE, root.findViewById(R.id.tv_viewers_count).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.stream_connecting_overlay).getVisibility());
    }

    @Test
    public void backgroundPipelineSetsUpOnceAndRefusesToStreamWithoutCamera() {
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        StreamingManager manager = service.streamingManager;
        assertNull(manager.stateFlow.getValue());

        assertTrue(manager.initializeStreamingCoroutine());
        assertEquals(StreamState.READY, manager.stateFlow.getValue());
        assertNotNull(manager.streamer);
        assertTrue(manager.initialized.get());
        // The emulated device has no camera, so the streamer is not prepared: ERROR, no streaming.
        assertFalse(manager.startStreamingCoroutine());
        assertEquals(StreamState.ERROR, manager.stateFlow.getValue());
        assertFalse(manager.streaming.get());
        assertFalse(manager.streamingFlow.getValue());
        // Stopping while not streaming is a success that changes nothing.
        assertTrue(manager.stopStreamingCoroutine());
        assertEquals(StreamState.ERROR, manager.stateFlow.getValue());
    }

    @Test
    public void storedQualityChoiceMapsToItsPresetAndDefaultsToAuto() {
        assertEquals(StreamConfig.DATA_SAVER, ThemeTinter.parseQualityMode("data_saver"));
        assertEquals(StreamConfig.HIGH, ThemeTinter.parseQualityMode("high_quality"));
        assertEquals(StreamConfig.AUTO, ThemeTinter.parseQualityMode("auto"));
        assertEquals(StreamConfig.AUTO, ThemeTinter.parseQualityMode(null));
        assertEquals(StreamConfig.AUTO, ThemeTinter.parseQualityMode("something else"));
    }

    @Test
    public void trackerHandsOutAFreshFixAndDropsAStaleOne() {
        LocationProvider tracker = new LocationProvider(RuntimeEnvironment.getApplication());
        assertNull(tracker.getLocationData());
        assertFalse(tracker.isFresh(30_000));

        Location fix = new Location("gps");
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        new LocationUpdater(tracker).onLocationChanged(fix);

        assertTrue(tracker.isFresh(30_000));
        assertEquals(fix, tracker.locationState.getValue());
        Map<String, Object> data = tracker.getLocationData();
        assertEquals(52.5, (Double) data.get("latitude"), 0.0);
        assertEquals(13.4, (Double) data.get("longitude"), 0.0);
        assertEquals(8f, (Float) data.get("accuracy"), 0f);
        assertEquals("gps", data.get("provider"));

        fix.setTime(System.currentTimeMillis() - 60_000);
        assertFalse(tracker.isFresh(30_000));
    }
}
