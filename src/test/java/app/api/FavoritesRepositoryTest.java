/*
 * Favourites: signed out they are kept on the device (no duplicates, removed by targetKey);
 * signed in they live on the server; switching notifications needs a session.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.auth.AuthManager;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;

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
    public void signedInFavouritesLiveOnTheServer() throws InterruptedException {
        AuthManager auth = new AuthManager(context);
        ApiServiceTest.await(c -> auth.requestEmailOTP("fan@example.org", c));
        String code = Api.lastEmailCode("fan@example.org");
        assertNotNull(ApiServiceTest.await(c -> auth.verifyEmailOtp("fan@example.org", code, c)));

        ApiServiceTest.await(c -> repository.addFavorite("river-cam", "River", c));
        List<Favorite> favorites = ApiServiceTest.await(c -> repository.syncFavorites(c));
        assertEquals(1, favorites.size());
        assertEquals("river-cam", favorites.get(0).deviceId);
        assertTrue(context.getSharedPreferences("guest_favorites", 0).getString("items", "[]").equals("[]"));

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
