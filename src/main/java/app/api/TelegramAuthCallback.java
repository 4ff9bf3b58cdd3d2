/*
 * Callback for TelegramAuthActivity that, by kind, either passes a TelegramLoginVerifier and the
 * activity's lifecycle scope to BuildersKt.launch, the verifier getting the id token the login SDK
 * returned, or shows the SDK's error message (the verification-failure text when it has none) as
 * status. Both paths return Unit.
 */
package app.api;

import com.solvorio.R;
import com.solvorio.TelegramAuthActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class TelegramAuthCallback implements Function1<String, Unit> {
    public final int kind;
    public final TelegramAuthActivity activity;

    public TelegramAuthCallback(TelegramAuthActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String result) {
        Unit unit = Unit.INSTANCE;
        TelegramAuthActivity activity = this.activity;

        switch (this.kind) {
            case 0: {
                // Verify the login in the activity's lifecycle scope
                int defaultFlag = TelegramAuthActivity.DEFAULT;
                BuildersKt.launch(
                    androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity),
                    EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT,
                    (scope, continuation) -> new TelegramLoginVerifier(activity, result).verify(continuation));
                return unit;
            }
            default: {
                // The SDK's message is shown; a missing or blank one becomes the
                // telegram_auth_verify_failed string.
                String error = result;
                if (error == null || StringsKt.isBlank(error)) {
                    String res = activity.getString(R.string.telegram_auth_verify_failed);
                    error = res;
                }

                TelegramAuthActivity.showStatus(activity, error);
                return unit;
            }
        }
    }
}
