/*
 * ApiService against the server stand-in: a publish session and a location share put the device
 * live on the map and in the stream list, the viewer PIN is set and cleared (with a bad PIN
 * refused), and the internet probe reaches this machine when the network is not validated.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;

import app.auth.AuthManager;
import app.map.MapDevicesSnapshot;
import app.map.MapStreamPoint;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.Api;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServiceTest {
    private final ApiService api = new ApiService();

    @BeforeClass
    public static void startServer() {
        System.setProperty("switchcam.probe.host", "127.0.0.1");
        StubServer.ensureStarted();
    }

    @SuppressWarnings("unchecked")
    static <T> T await(Function1<Continuation<Object>, Object> call) throws InterruptedException {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.invoke((Continuation<Object>) cont));
    }

    private String signIn(String email) throws InterruptedException {
        AuthManager auth = new AuthManager(RuntimeEnvironment.getApplication());
        await(c -> auth.requestEmailOTP(email, c));
        String code = Api.lastEmailCode(email);
        assertNotNull(await(c -> auth.verifyEmailOtp(email, code, c)));
        return auth.getToken();
    }

    @Test
    public void publishingWithALocationPutsTheDeviceLiveOnTheMap() throws InterruptedException {
        PublishResult result = await(c -> api.startPublishing("live-cam-1", c));
        assertTrue(result.toString(), result instanceof PublishResult.Success);
        assertTrue(((PublishResult.Success) result).getPublishUrl().startsWith("rtmp://"));
        boolean shared = await(c -> api.postLocationShare("live-cam-1", "Harbour", 50.45, 30.52, 5f,
                System.currentTimeMillis(), "gps", true, null, Arrays.asList("nature"), c));
        assertTrue(shared);

        MapDevicesSnapshot snapshot = await(c -> api.getMapDevicesSnapshot(c));
        MapStreamPoint point = null;
        for (Object p : (List) snapshot.active) {
            if (((MapStreamPoint) p).deviceId.equals("live-cam-1")) point = (MapStreamPoint) p;
        }
        assertNotNull(point);
        assertEquals(50.45, point.latitude, 1e-9);
        assertEquals("Harbour", point.displayName);

        ActiveStreamsLoad load = await(c -> api.getActiveStreamsList(c));
        boolean listed = false;
        for (Object item : load.items) {
            listed |= ((StreamListItem) item).deviceId.equals("live-cam-1");
        }
        assertTrue(listed);
        // An item without a device id hashes like its equal copy.
        StreamListItem noId = new StreamListItem(null, "n", 0, "", false, "all", Arrays.asList(), null, null, null);
        assertEquals(noId.hashCode(), StreamListItem.withViewers(noId, 0).hashCode());
    }

    @Test
    public void viewerPinIsSetCheckedAndCleared() throws InterruptedException {
        String token = signIn("pin-owner@example.org");
        Pair<Boolean, String> bad = await(c -> api.setViewerPin("pin-cam", "Pin cam", token, false, "12", c));
        assertFalse(bad.getFirst());
        assertNotNull(bad.getSecond());

        await(c -> api.startPublishing("pin-cam", c));
        await(c -> api.postLocationShare("pin-cam", null, 48.1, 11.5, 3f, System.currentTimeMillis(), "gps", true, token, null, c));
        Pair<Boolean, String> set = await(c -> api.setViewerPin("pin-cam", "Pin cam", token, false, "1234", c));
        assertTrue(set.getSecond(), set.getFirst());
        assertTrue(mapPoint("pin-cam").pinRequired);

        await(c -> api.setViewerPin("pin-cam", "Pin cam", token, true, "", c));
        assertFalse(mapPoint("pin-cam").pinRequired);
    }

    private MapStreamPoint mapPoint(String deviceId) throws InterruptedException {
        MapDevicesSnapshot snapshot = await(c -> api.getMapDevicesSnapshot(c));
        for (Object p : (List) snapshot.active) {
            if (((MapStreamPoint) p).deviceId.equals(deviceId)) return (MapStreamPoint) p;
        }
        return null;
    }

    @Test
    public void theProbeReachesThisMachineOnAnUnvalidatedNetwork() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Boolean reachable = (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new InternetProbe(context, null));
        assertTrue(reachable);
    }
}
