/*
 * The account layer against the server stand-in: sign-in by e-mail code, the session check
 * (auth/me) that keeps a valid session and clears a rejected one, account deletion, and sign-in by
 * Telegram phone code.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.api.ApiService;
import app.model.AccountTier;
import app.model.TelegramUser;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Api;
import stubserver.NetworkApi;
import stubserver.StubServer;

/**
 * Robolectric supplies the context whose preferences AuthManager uses, and the StubServer answers
 * its network calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSessionTest {
    private Context context;
    private AuthManager auth;

    /**
     * Runs once before any test in the class, so every test can reach the server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new AuthManager for each test, built over the application context that Robolectric has
        // just reset.
        auth = new AuthManager(context);
    }

    /** Runs one suspend call of the app to its end. */
    @SuppressWarnings("unchecked")
    static <T> T await(Function1<Continuation<Object>, Object> call) throws InterruptedException {
        // runBlocking with an empty context drives the suspend call on this thread until it
        // finishes. The lambda hands runBlocking's continuation straight to the call. The
        // unchecked cast trusts the caller's T, so a wrong T surfaces only where the result is
        // used, as a ClassCastException.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.invoke((Continuation<Object>) cont));
    }

    private TelegramUser signInByEmail(String email) throws InterruptedException {
        // The pair holds whether the code was sent and a message. The message becomes the
        // assertion text if sending fails.
        Pair<Boolean, String> sent = await(c -> auth.requestEmailOTP(email, c));
        assertTrue(sent.getSecond(), sent.getFirst());
        // Reads the code the server issued for this address, so no mailbox is needed to finish the
        // sign-in.
        String code = Api.lastEmailCode(email);
        return await(c -> auth.verifyEmailOtp(email, code, c));
    }

    @Test
    public void emailCodeSignsInAndTheSessionCheckKeepsIt() throws InterruptedException {
        TelegramUser user = signInByEmail("ann@example.org");
        assertNotNull(user);
        assertEquals("ann@example.org", user.getEmail());
        assertTrue(auth.isLoggedIn());
        assertEquals(AccountTier.LITE, auth.getStatus());
        // OK from the session check means the server still accepts the token stored at sign-in.
        assertEquals(AuthStatus.OK, await(c -> auth.fetchRemoteStatus(c)));
        TelegramUser stored = await(c -> auth.syncAccount(c));
        // The username returned here is "ann", the part of the e-mail before the @.
        assertEquals("ann", stored.getUsername());
    }

    @Test
    public void wrongCodeKeepsTheUserSignedOut() throws InterruptedException {
        await(c -> auth.requestEmailOTP("bob@example.org", c));
        // "000000x" cannot match the code that was sent. The helper returns a null user with an
        // error text, and no session is stored.
        Pair<TelegramUser, String> result = await(c -> LoginWithEmailOtpCoroutineKt.LoginWithEmailOtpCoroutine(auth, "bob@example.org", "000000x", c));
        assertNull(result.getFirst());
        assertNotNull(result.getSecond());
        assertFalse(auth.isLoggedIn());
    }

    @Test
    public void blankEmailIsRejectedWithoutARequest() throws InterruptedException {
        // A whitespace-only address is refused on the spot with the fixed message "Email is
        // required".
        Pair<Boolean, String> sent = await(c -> auth.requestEmailOTP("  ", c));
        assertFalse(sent.getFirst());
        assertEquals("Email is required", sent.getSecond());
    }

    @Test
    public void aTokenTheServerRejectsEndsTheSession() throws InterruptedException {
        signInByEmail("cid@example.org");
        // Replaces the stored token with one the server never issued. apply() updates the
        // in-memory preferences at once, so the next read sees the new value.
        context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).edit().putString("token", "not-a-session").apply();
        // A rejected token yields SESSION_EXPIRED and signs out. After that, isLoggedIn is false
        // and syncAccount returns null.
        assertEquals(AuthStatus.SESSION_EXPIRED, await(c -> auth.fetchRemoteStatus(c)));
        assertFalse(auth.isLoggedIn());
        assertNull(await(c -> auth.syncAccount(c)));
    }

    @Test
    public void deletingTheAccountSignsOutAndVoidsTheToken() throws InterruptedException {
        signInByEmail("dee@example.org");
        // The token is read before deletion so it can be tried again once the account is gone.
        String token = auth.getToken();
        assertTrue(await(c -> auth.deleteAccount(c)));
        assertFalse(auth.isLoggedIn());
        // Using the old token, fetchStreamUrl gets nothing back, which shows the server no longer
        // accepts it.
        Object left = await(c -> new ApiService().fetchStreamUrl(token, c));
        assertNull(left);
    }

    @Test
    public void telegramPhoneCodeSignsIn() throws InterruptedException {
        // The triple holds whether the code was sent, a value that the login call below needs as
        // its fourth argument, and a failure message.
        Triple<Boolean, String, String> sent = await(c -> auth.requestTelegramOTP("+15550100", c));
        assertTrue(sent.getThird(), sent.getFirst());
        // Reads the code the server sent for the latest phone request.
        String code = NetworkApi.lastTelegramCode();
        Pair<TelegramUser, String> result = await(c -> LoginWithTelegramOtpCoroutineKt.LoginWithTelegramOtpCoroutine(auth, "+15550100", code, sent.getSecond(), c));
        // If no user comes back, the error text in the second element becomes the assertion
        // message.
        assertNotNull(result.getSecond(), result.getFirst());
        assertTrue(auth.isLoggedIn());
    }
}
