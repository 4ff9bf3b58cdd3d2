/*
 * Handles Google sign-in for a ProfileFragment in two stages. b takes the result delivered to it,
 * rebuilds an S0.c_2 from the account and status extras of its intent, wraps that in a t1.m_2 task
 * and registers a new instance of this class to receive the task through j. j then either reports
 * a failure as an error toast or, given a usable ID token, launches GoogleSignInCoroutine on the
 * fragment's mainScope.
 */
package app.stream;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.solvorio.R;

public final class SignInResultHandler implements d.c_2, t1.c_2 {
    public final ProfileFragment this$0;

    public SignInResultHandler(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    public void b(Object obj) {
        d.b_2 activityResult = (d.b_2)obj;
        S3.h.e(activityResult, "result");
        ProfileFragment profileFragment = this.this$0;
        // Returns early when the fragment is detached, since getString and requireContext would
        // then throw, or when the result's field a is not -1.
        if (!profileFragment.isAdded() || activityResult.a != -1) {
            return;
        }

        Intent data = activityResult.b;
        // Without an intent nothing further happens: no task is built and j is never reached.
        if (data != null) {
            A0.I_2 logger = T0.h.a;
            Status status = Status.g;
            Status status2 = (Status)data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount)data.getParcelableExtra("googleSignInAccount");
            S0.c_2 signInResult;
            // An account extra always wins and is paired with Status.e; without one, the status
            // extra is used, falling back to Status.g when that extra is missing too.
            if (googleSignInAccount != null) {
                signInResult = new S0.c_2(googleSignInAccount, Status.e);
            } else {
                signInResult = new S0.c_2(null, status2 != null ? status2 : status);
            }
            Status status3 = signInResult.a;
            t1.m_2 task;
            // The success branch needs a status field a of 0 or below and an account; anything
            // else becomes a task built from the status through Y0.s_2.j.
            if (status3.a <= 0 && (googleSignInAccount = signInResult.b) != null) {
                task = S2.c_2.w(googleSignInAccount);
            } else {
                task = S2.c_2.v(Y0.s_2.j(status3));
            }
            // Queue a new handler as the task's completion listener on the main-thread executor, then deliver.
            SignInResultHandler handler = new SignInResultHandler(profileFragment);
            G0.q_2 executor = t1.i.a;
            t1.k_2 listener = new t1.k_2(executor, handler);
            task.b.d(listener);
            task.n();
        }
    }

    @Override
    public void j(t1.m_2 completed) {
        S3.h.e(completed, "completed");
        ProfileFragment profileFragment = this.this$0;
        if (!profileFragment.isAdded()) {
            return;
        }
        if (!completed.i()) {
            Throwable f = completed.f();
            // A W0.e_2 whose code is 12501 ends here with no toast.
            if (f instanceof W0.e_2 && ((W0.e_2)f).a.a == 12501) {
                return;
            }
            W0.e_2 apiException = null;
            if (f instanceof W0.e_2) {
                apiException = (W0.e_2)f;
            }
            String reason;
            // The reason is the W0.e_2 code as text, else the throwable's message, else unknown; a
            // code of 7 shows as 7, and an exception with a null message shows unknown.
            if (apiException == null || (reason = String.valueOf(apiException.a.a)) == null) {
                if (f != null) {
                    reason = f.getMessage();
                    if (reason == null) {
                        reason = "unknown";
                    }
                } else {
                    reason = "unknown";
                }
            }
            String msg = profileFragment.getString(R.string.google_sign_in_failed, reason);
            S3.h.d(msg, "getString(...)");
            profileFragment.showErrorToast(msg);
        } else {
            GoogleSignInAccount account = (GoogleSignInAccount)completed.g();
            String idToken = null;
            if (account != null) {
                idToken = account.b;
            }
            // A null token, or one that Z3.f_2.h0 accepts, shows the no-ID-token error instead.
            if (idToken != null && !Z3.f_2.h0(idToken)) {
                a4.B_2.r(profileFragment.mainScope, null, new GoogleSignInCoroutine(profileFragment, idToken, null), 3);
            } else {
                String str3 = profileFragment.getString(R.string.google_sign_in_no_id_token);
                S3.h.d(str3, "getString(...)");
                profileFragment.showErrorToast(str3);
            }
        }
    }
}
