/*
 * Callback for TelegramAuthActivity that, by kind, either passes a TelegramLoginVerifier and the
 * activity's lifecycle scope to a4.B_2.r, or shows a verification-failure status. Both paths
 * ignore the result argument and return the shared C3.l_2.a object.
 */
package app.api;

import com.solvorio.R;
import com.solvorio.TelegramAuthActivity;

public final class TelegramAuthCallback implements R3.l_2 {
    public final int kind;
    public final TelegramAuthActivity activity;

    public TelegramAuthCallback(TelegramAuthActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object d(Object result) {
        C3.l_2 unit = C3.l_2.a;
        TelegramAuthActivity activity = this.activity;

        switch (this.kind) {
            case 0: {
                // Verify the login in the activity's lifecycle scope
                int defaultFlag = TelegramAuthActivity.DEFAULT;
                a4.B_2.r(
                    androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity),
                    null,
                    new TelegramLoginVerifier(activity, null, null),
                    3);
                return unit;
            }
            default: {
                // Error starts as null, so showStatus receives the telegram_auth_verify_failed
                // string when Z3.f_2.h0 accepts null, and null otherwise.
                String error = null;
                if (Z3.f_2.h0(error)) {
                    String res = activity.getString(R.string.telegram_auth_verify_failed);
                    error = res;
                }

                TelegramAuthActivity.showStatus(activity, error);
                return unit;
            }
        }
    }
}
