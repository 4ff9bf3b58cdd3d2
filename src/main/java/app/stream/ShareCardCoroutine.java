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

public final class ShareCardCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public ShareCardCoroutine(StreamFragment streamFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ShareCardCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShareCardCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        StreamFragment streamFragment = this.this$0;
        Context ctx = streamFragment.requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");
        // Both getAuthToken and the raw auth_prefs token read below must be present; if either is
        // missing, no job is launched.
        if (new AuthManager(ctx).isPremium() && streamFragment.getAuthToken() != null) {
            String streamName = streamFragment.getDefaultStreamName();
            Context ctx2 = streamFragment.requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ctx2, "requireContext(...)");
            SharedPreferences prefs = ctx2.getSharedPreferences("device_prefs", 0);
            // Title and description may each be null and are passed exactly as read, without going
            // through StringsKt.trim.
            String deviceTitle = prefs.getString("share_card_title", null);
            String deviceDescription = prefs.getString("share_card_description", null);
            SharedPreferences authPrefs = ctx2.getSharedPreferences("auth_prefs", 0);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(authPrefs, "getSharedPreferences(...)");
            String tokenRaw = authPrefs.getString("token", null);
            String token;
            if (tokenRaw != null) {
                token = kotlin.text.StringsKt.trim(tokenRaw).toString();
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
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(ctx2.getSharedPreferences("auth_prefs", 0), "getSharedPreferences(...)");
                String streamNameRaw = ctx2.getSharedPreferences("device_prefs", 0).getString("premium_stream_name", null);
                String streamNameTrimmed;
                if (streamNameRaw != null) {
                    streamNameTrimmed = kotlin.text.StringsKt.trim(streamNameRaw).toString();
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
                kotlinx.coroutines.BuildersKt.launch(streamFragment.ioScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, job);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
