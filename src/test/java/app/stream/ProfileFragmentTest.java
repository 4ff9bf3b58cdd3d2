/*
 * The profile screen against the server stand-in: signing in with an e-mail code (in the screen's
 * dialog or in the e-mail code sheet) shows the account layout, also once the view was made anew;
 * logging out shows the login form again, and deleting the account asks for confirmation first,
 * then deletes it on the server and shows the signed-out layout; cancelling the confirmation keeps
 * the account; a session that the server no longer accepts shows the signed-out layout when the
 * screen opens. A Google sign-in result that failed is reported, one the user cancelled is not.
 * The Telegram code sheet signs in with the code sent for a phone number. A Premium account's
 * stream-profile save checks the name, reserves it at the server and sets its viewer PIN, which it
 * then clears.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.auth.AuthManager;

import com.google.android.gms.common.api.Status;

import com.solvorio.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;
import stubserver.NetworkApi;
import stubserver.StubServer;

/**
 * Each test builds a new activity and fragment; the server is only started here, and nothing in
 * this class resets its data, so each test signs in with an e-mail address of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileFragmentTest {
    private AppCompatActivity activity;
    /**
     * Replaced in emailCodeSignInShowsTheAccount, so view() must read this field each time rather
     * than keep an earlier fragment.
     */
    private ProfileFragment fragment;

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() throws InterruptedException {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup(), because setup() runs onCreate and the views are
        // inflated with whatever theme is in place by then.
        controller.get().setTheme(R.style.Theme_SwitchCam);
        activity = controller.setup().get();
        fragment = new ProfileFragment();
        // commitNow runs the transaction at once, so requireView() works straight after; the idle
        // then runs whatever the fragment posted to the main looper while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the network work runs on IO threads). */
    /**
     * Makes the stand-in's account premium, which only test code may do. The server's state lives
     * in the copy of stubserver.Api that the system class loader holds, not in the sandbox's copy.
     */
    private static void makePremium(String email) throws Exception {
        // The account must already exist, which is why the premium test signs in once before
        // calling this; for an unknown address account() returns whatever accountByEmail gives,
        // and reading a field from a null result throws.
        accountField(email, "premium").setBoolean(account(email), true);
    }

    private static Object account(String email) throws Exception {
        // Loading the class by name through the system class loader bypasses the Robolectric
        // sandbox loader that loaded this test, which a plain reference to Api would resolve
        // through.
        Class<?> api = Class.forName("stubserver.Api", true, ClassLoader.getSystemClassLoader());
        Method accountByEmail = api.getDeclaredMethod("accountByEmail", String.class);
        accountByEmail.setAccessible(true);
        // Locking the Class object of that loader's Api uses the same monitor as any static
        // synchronized method of that class, so the lookup does not interleave with them.
        synchronized (api) {
            return accountByEmail.invoke(null, email);
        }
    }

    private static Field accountField(String email, String name) throws Exception {
        // getDeclaredField finds only fields declared on the account's own class, not inherited
        // ones; setAccessible lets the test read and write private fields.
        Field field = account(email).getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Polls for up to 20 seconds. Each round first idles the main looper, so results that the IO
     * threads posted back get applied, then checks the condition, then sleeps 20 ms to give the
     * background work time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // Throwing AssertionError makes a stuck flow fail the test instead of letting it hang.
        throw new AssertionError("timed out");
    }

    private View view(int id) {
        // Looks up through the current fragment's current view, so the lookup follows both a
        // replaced fragment and a recreated view.
        return fragment.requireView().findViewById(id);
    }

    /** Signs in through the e-mail code dialog of the profile screen. */
    private void signInByEmail(String email) throws InterruptedException {
        view(R.id.btn_email_otp_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText code = dialog.findViewById(R.id.et_otp_code);
        // The code field starts disabled and only becomes usable once a code has been sent.
        assertFalse(code.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_otp_email)).setText(email);
        dialog.findViewById(R.id.btn_otp_send_code).performClick();
        // The field is enabled only after the send request returns, so the code read next already
        // exists on the server.
        waitFor(code::isEnabled);

        // Api.lastEmailCode returns the code the server issued for this address; reading it before
        // the send had finished would find no code.
        code.setText(Api.lastEmailCode(email));
        View verify = dialog.findViewById(R.id.btn_otp_verify);
        assertTrue(verify.isEnabled());
        verify.performClick();
        // The dialog closing is the signal that verification has finished.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void emailCodeSignInShowsTheAccount() throws InterruptedException {
        assertEquals(View.VISIBLE, view(R.id.layout_login_form).getVisibility());
        // Back from the back stack: the view is destroyed and made again.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // The sign-in below runs against the rebuilt view, so it checks that the new view also
        // switches to the account layout.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        signInByEmail("profile-signin@mail.example");

        assertTrue(new AuthManager(activity).isLoggedIn());
        assertEquals(View.GONE, view(R.id.layout_login_form).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_user_info).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_delete_account).getVisibility());

        // Reopened with a session the server no longer accepts (401 at auth/me): the guest layout.
        activity.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE).edit().putString("token", "not-a-session").commit();
        fragment = new ProfileFragment();
        // A new fragment is used so that its check at start runs again, this time with the token
        // the server rejects.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // The check runs off the main thread; the test waits until the stored session is dropped
        // after the 401.
        waitFor(() -> !new AuthManager(activity).isLoggedIn());
        // One more idle runs any layout update still queued after the session was dropped, before
        // the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.layout_login_form).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void deleteAccountAsksFirstThenDeletesIt() throws InterruptedException {
        signInByEmail("profile-delete@mail.example");

        view(R.id.btn_delete_account).performClick();
        // The cast is needed because getButton is AlertDialog API; the latest dialog is the
        // confirmation that the click just opened.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is deleted before the user confirms.
        assertTrue(new AuthManager(activity).isLoggedIn());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login form only comes back after the server has answered the delete request, so the
        // test waits for it rather than asserting at once.
        waitFor(() -> view(R.id.layout_login_form).getVisibility() == View.VISIBLE);

        assertFalse(new AuthManager(activity).isLoggedIn());
        assertEquals(View.GONE, view(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void cancellingTheConfirmationKeepsTheAccount() throws InterruptedException {
        signInByEmail("profile-keep@mail.example");

        view(R.id.btn_delete_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The idle lets the dialog's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(confirm.isShowing());
        assertTrue(new AuthManager(activity).isLoggedIn());
        assertEquals(View.VISIBLE, view(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void logoutShowsTheLoginForm() throws InterruptedException {
        signInByEmail("profile-logout@mail.example");

        view(R.id.btn_logout).performClick();
        // A single idle, with no waitFor, is enough, so logging out here does not wait for any
        // server reply before the layout changes.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new AuthManager(activity).isLoggedIn());
        assertEquals(View.VISIBLE, view(R.id.layout_login_form).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_logout).getVisibility());
    }

    @Test
    public void emailCodeSheetKeepsAWrongCodeOut() throws InterruptedException {
        String email = "profile-wrong@mail.example";
        // The listener is built directly and clicked with the fragment's root view; the dialog it
        // opens is then read as the latest dialog.
        new ProfileClickListener(fragment, 16).onClick(fragment.requireView());
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText code = sheet.findViewById(R.id.et_otp_code);

        ((EditText) sheet.findViewById(R.id.et_otp_email)).setText(email);
        sheet.findViewById(R.id.btn_otp_send_code).performClick();
        // The send button being enabled again is used as the sign that the send request has
        // returned.
        waitFor(() -> sheet.findViewById(R.id.btn_otp_send_code).isEnabled());
        String right = Api.lastEmailCode(email);
        // Enters whichever of two fixed codes differs from the one issued, so the code is wrong
        // whatever the server produced: if "000000" was issued, "111111" is entered.
        code.setText(right.equals("000000") ? "111111" : "000000");
        sheet.findViewById(R.id.btn_otp_verify).performClick();
        // The sheet empties the code field after the server rejects the code, so the test waits
        // for the field to be empty and then checks that the sheet stayed open.
        waitFor(() -> code.getText().length() == 0);

        assertTrue(sheet.isShowing());
        assertFalse(new AuthManager(activity).isLoggedIn());
    }

    private void deliverGoogleResult(int statusCode) {
        // The result code is RESULT_OK even for failures, so only the Status in the
        // "googleSignInStatus" extra tells the handler what happened.
        Intent data = new Intent().putExtra("googleSignInStatus", new Status(statusCode));
        // The handler is called directly with the result, without an activity-result launcher.
        new SignInResultHandler(fragment).onActivityResult(new ActivityResult(android.app.Activity.RESULT_OK, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedGoogleSignInIsReported() {
        deliverGoogleResult(7);
        // The message is google_sign_in_failed with the status code passed as the string "7".
        assertEquals(activity.getString(R.string.google_sign_in_failed, "7"), ShadowToast.getTextOfLatestToast());
        assertFalse(new AuthManager(activity).isLoggedIn());
    }

    @Test
    public void cancelledGoogleSignInStaysQuiet() {
        deliverGoogleResult(12501);
        // A null latest toast means no toast was shown at all during this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telegramCodeSheetSignsIn() throws InterruptedException {
        // Built the same way as the e-mail sheet test, but it opens the Telegram phone and code
        // sheet read below.
        new ProfileClickListener(fragment, 12).onClick(fragment.requireView());
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText phone = sheet.findViewById(R.id.et_tg_otp_phone);
        EditText code = sheet.findViewById(R.id.et_tg_otp_code);
        View verify = sheet.findViewById(R.id.btn_tg_otp_verify);

        phone.setText("0044 20 7946 0958");
        sheet.findViewById(R.id.btn_tg_otp_send_code).performClick();
        // The number is rewritten as soon as send is clicked, before any request: the leading 00
        // becomes +, and the spaces go, so "0044 20 7946 0958" turns into "+442079460958".
        assertEquals("+442079460958", phone.getText().toString());
        waitFor(code::isEnabled);

        // NetworkApi.lastTelegramCode gives the code last sent, which exists once the code field
        // has been enabled.
        code.setText(NetworkApi.lastTelegramCode());
        assertTrue(verify.isEnabled());
        verify.performClick();
        waitFor(() -> !sheet.isShowing());

        assertTrue(new AuthManager(activity).isLoggedIn());
        assertEquals(View.VISIBLE, view(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void premiumAccountSetsAndClearsItsViewerPin() throws Exception {
        String email = "profile-premium@mail.example";
        signInByEmail(email);
        // The first sign-in creates the account so makePremium can find it; logging out and
        // signing in again lets the screen load the account with premium set.
        view(R.id.btn_logout).performClick();
        makePremium(email);
        signInByEmail(email);
        assertEquals(View.VISIBLE, view(R.id.layout_viewer_pin_block).getVisibility());
        android.widget.TextView status = (android.widget.TextView) view(R.id.tv_viewer_pin_status);
        // The PIN status is loaded after sign-in, so the test waits until it reads as off.
        waitFor(() -> activity.getString(R.string.profile_viewer_pin_state_off).contentEquals(status.getText()));

        android.widget.TextView nameError = (android.widget.TextView) view(R.id.tv_stream_name_error);
        ((EditText) view(R.id.et_stream_name)).setText("ab");
        view(R.id.btn_save_stream_profile).performClick();
        // A two-letter name is rejected with the length error straight after the click, with no
        // waiting, so this check runs before any request.
        assertEquals(View.VISIBLE, nameError.getVisibility());
        assertEquals(activity.getString(R.string.profile_stream_name_error_length), nameError.getText().toString());

        ((EditText) view(R.id.et_stream_name)).setText("premiumcam");
        ((EditText) view(R.id.et_viewer_pin)).setText("4321");
        view(R.id.btn_save_stream_profile).performClick();
        // The save runs on the server; the status turning on is the sign that it has finished.
        waitFor(() -> activity.getString(R.string.profile_viewer_pin_state_on).contentEquals(status.getText()));
        assertEquals(View.GONE, nameError.getVisibility());
        // Reads the server's account through reflection to confirm the name was reserved there,
        // not just shown on screen.
        assertEquals("premiumcam", accountField(email, "reservedStreamName").get(account(email)));
        assertEquals(View.VISIBLE, view(R.id.btn_clear_viewer_pin).getVisibility());
        // After a successful save the PIN field is emptied, so the entered PIN does not stay in
        // it.
        assertEquals("", ((EditText) view(R.id.et_viewer_pin)).getText().toString());

        view(R.id.btn_clear_viewer_pin).performClick();
        // Clearing also goes through the server, so the test waits for the status to read off
        // again.
        waitFor(() -> activity.getString(R.string.profile_viewer_pin_state_off).contentEquals(status.getText()));
        assertEquals(View.GONE, view(R.id.btn_clear_viewer_pin).getVisibility());
    }
}
