/*
 * Coroutine body that, for a premium user with an auth token, gathers share-card settings and
 * launches a ConfigureStreamJob on the fragment's ioScope. It reads the share-card title and
 * description from device_prefs, the stored token from auth_prefs and an optional premium stream
 * name from device_prefs, and turns empty values into null before passing them on. Nothing is
 * launched for non-premium users, when getAuthToken returns null, or when the stored token ends up
 * empty.
 */
package app.stream;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.AuthManager;

public final class ShareCardCoroutine extends I3.j_2 implements R3.p {
    public final StreamFragment this$0;

    public ShareCardCoroutine(StreamFragment streamFragment, G3.d_2 continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new ShareCardCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShareCardCoroutine)create((a4.z_2)obj, (G3.d_2)obj2)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(obj);
        StreamFragment streamFragment = this.this$0;
        Context ctx = streamFragment.requireContext();
        S3.h.d(ctx, "requireContext(...)");
        // Both getAuthToken and the raw auth_prefs token read below must be present; if either is
        // missing, no job is launched.
        if (new AuthManager(ctx).isPremium() && streamFragment.getAuthToken() != null) {
            String streamName = streamFragment.getDefaultStreamName();
            Context ctx2 = streamFragment.requireContext();
            S3.h.d(ctx2, "requireContext(...)");
            SharedPreferences prefs = ctx2.getSharedPreferences("device_prefs", 0);
            // Title and description may each be null and are passed exactly as read, without going
            // through Z3.f_2.s0.
            String deviceTitle = prefs.getString("share_card_title", null);
            String deviceDescription = prefs.getString("share_card_description", null);
            SharedPreferences authPrefs = ctx2.getSharedPreferences("auth_prefs", 0);
            S3.h.d(authPrefs, "getSharedPreferences(...)");
            String tokenRaw = authPrefs.getString("token", null);
            String token;
            if (tokenRaw != null) {
                token = Z3.f_2.s0(tokenRaw).toString();
            } else {
                token = null;
            }
            String premiumStreamName = "";
            if (token == null) {
                token = "";
            }
            // An empty token becomes null here, which skips the job.
            if (token.length() == 0) {
                token = null;
            }
            if (token != null) {
                S3.h.d(ctx2.getSharedPreferences("auth_prefs", 0), "getSharedPreferences(...)");
                String streamNameRaw = ctx2.getSharedPreferences("device_prefs", 0).getString("premium_stream_name", null);
                String streamNameTrimmed;
                if (streamNameRaw != null) {
                    streamNameTrimmed = Z3.f_2.s0(streamNameRaw).toString();
                } else {
                    streamNameTrimmed = null;
                }
                if (streamNameTrimmed != null) {
                    premiumStreamName = streamNameTrimmed;
                }
                // An absent or empty premium_stream_name reaches ConfigureStreamJob as null rather
                // than as an empty string.
                String premium = premiumStreamName.length() == 0 ? null : premiumStreamName;
                ConfigureStreamJob job = new ConfigureStreamJob(ctx2, streamName, premium, token, deviceTitle, deviceDescription, null);
                a4.B_2.r(streamFragment.ioScope, null, job, 3);
            }
        }
        return C3.l_2.a;
    }
}
