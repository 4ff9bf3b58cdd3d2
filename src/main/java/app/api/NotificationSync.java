/*
 * Sends a device's notification setting for one favorite target to the server, but only while the
 * signed-in account is still the one captured when the job was created. invokeSuspend compares
 * authStore's current account id with account. It then hands FavoritesRepository.requestFavorites
 * a JSON body of deviceId, targetKey and notifications, and returns whatever that call returns.
 */
package app.api;

import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.io.IOException;

import org.json.JSONObject;

public final class NotificationSync extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FavoritesRepository client;
    public final String account;
    public final Favorite pushTarget;
    public final boolean notifications;

    public NotificationSync(FavoritesRepository client, String account, Favorite pushTarget, boolean notifications, Continuation completion) {
        super(2, completion);
        this.client = client;
        this.account = account;
        this.pushTarget = pushTarget;
        this.notifications = notifications;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Favorite pushTarget = this.pushTarget;
        boolean notifications = this.notifications;
        return new NotificationSync(client, account, pushTarget, notifications, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((NotificationSync) create((CoroutineScope) first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            FavoritesRepository repository = client;
            String current = repository.authStore.getToken();
            String account = this.account;
            // areEqual treats two nulls as equal. Any other difference, such as a sign-out or
            // account switch between scheduling and running, aborts with IOException before any
            // request is made.
            if (!Intrinsics.areEqual(current, account)) {
                throw new IOException("Account changed");
            }
            JSONObject json = new JSONObject();
            Favorite pushTarget = this.pushTarget;
            return FavoritesRepository.requestFavorites(repository, account,
                    json.put("deviceId", pushTarget.deviceId).put("targetKey", pushTarget.targetKey).put("notifications", notifications));
        } catch (Throwable undeclaredException) {
            // Checked exceptions, including that IOException, leave unwrapped through the generic
            // cast in rethrowUnchecked.
            throw rethrowUnchecked(undeclaredException);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
