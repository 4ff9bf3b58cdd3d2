/*
 * Favourites: signed out they are kept on the device (no duplicates, removed by targetKey);
 * signed in they live on the server; switching notifications needs a session. "Notify me" turns a
 * favourite's notifications on with the push token registered (the server pushes to it when the
 * device goes live), and switching them off turns them off.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.auth.AuthManager;
import com.solvorio.SwitchCamApp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.FutureTask;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Api;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesRepositoryTest {
    private Context context;
    private FavoritesRepository repository;

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        repository = new FavoritesRepository(context);
    }

    /** ApiServiceTest.await on another thread while this one runs the main looper, where the push token arrives. */
    private static void awaitOnLooper(Function1<Continuation<Object>, Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<>(() -> ApiServiceTest.await(call));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        task.get();
    }

    @Test
    public void guestFavouritesStayOnTheDevice() throws InterruptedException {
        ApiServiceTest.await(c -> repository.addFavorite("garden-cam", "Garden", c));
        ApiServiceTest.await(c -> repository.addFavorite("garden-cam", "Garden", c));
        List<Favorite> favorites = ApiServiceTest.await(c -> repository.syncFavorites(c));
        assertEquals(1, favorites.size());
        assertEquals("device:garden-cam", favorites.get(0).targetKey);
        assertEquals("Garden", favorites.get(0).displayName);

        ApiServiceTest.await(c -> repository.updateFavorite(favorites.get(0), c));
        List<Favorite> left = ApiServiceTest.await(c -> repository.syncFavorites(c));
        assertTrue(left.isEmpty());
    }

    @Test
    @Config(application = SwitchCamApp.class) // FirebaseMessaging needs the app's FirebaseApp
    public void signedInFavouritesLiveOnTheServer() throws Exception {
        AuthManager auth = new AuthManager(context);
        ApiServiceTest.await(c -> auth.requestEmailOTP("fan@example.org", c));
        String code = Api.lastEmailCode("fan@example.org");
        assertNotNull(ApiServiceTest.await(c -> auth.verifyEmailOtp("fan@example.org", code, c)));

        ApiServiceTest.await(c -> repository.addFavorite("river-cam", "River", c));
        List<Favorite> favorites = ApiServiceTest.await(c -> repository.syncFavorites(c));
        assertEquals(1, favorites.size());
        assertEquals("river-cam", favorites.get(0).deviceId);
        assertTrue(context.getSharedPreferences("guest_favorites", 0).getString("items", "[]").equals("[]"));

        awaitOnLooper(c -> repository.executeWithAuth(favorites.get(0), true, c));
        assertEquals(true, ApiServiceTest.<List<Favorite>>await(c -> repository.syncFavorites(c)).get(0).notifications);
        ApiServiceTest.await(c -> new ApiService().startPublishing("river-cam", c));
        assertTrue(Api.pushOutbox().stream().anyMatch(m -> m.get("deviceId").equals("river-cam") && m.get("to") != null));

        ApiServiceTest.await(c -> repository.executeWithAuth(favorites.get(0), false, c));
        List<Favorite> after = ApiServiceTest.await(c -> repository.syncFavorites(c));
        assertEquals(false, after.get(0).notifications);
    }

    @Test
    public void notificationsNeedASession() throws InterruptedException {
        Favorite favorite = new Favorite("device:x", "x", "X", false, "", "", java.util.Collections.singletonList("x"));
        try {
            ApiServiceTest.await(c -> repository.executeWithAuth(favorite, true, c));
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
        }
    }
}
