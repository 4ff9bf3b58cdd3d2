/*
 * Handles Google sign-in for a ProfileFragment in two stages. onActivityResult takes the result
 * delivered to it, rebuilds a GoogleSignInResult from the account and status extras of its intent
 * (as GoogleSignIn.getSignedInAccountFromIntent does), wraps that in a Task and registers a new
 * instance of this class to receive the task through onComplete. onComplete then either reports
 * a failure as an error toast or, given a usable ID token, launches GoogleSignInCoroutine on the
 * fragment's scope.
 */
package app.stream;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.solvorio.R;

import java.util.concurrent.Executor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SignInResultHandler implements ActivityResultCallback, OnCompleteListener {
    public final ProfileFragment this$0;

    public SignInResultHandler(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult)obj;
        Intrinsics.checkNotNullParameter(activityResult, "result");
        ProfileFragment profileFragment = this.this$0;
        // Returns early when the fragment is detached, since getString and requireContext would
        // then throw, or when the result's code is not RESULT_OK (-1).
        if (!profileFragment.isAdded() || activityResult.getResultCode() != -1) {
            return;
        }

        Intent data = activityResult.getData();
        // Without an intent nothing further happens: no task is built and onComplete is never reached.
        if (data != null) {
            Status status = Status.RESULT_INTERNAL_ERROR;
            Status status2 = (Status)data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount)data.getParcelableExtra("googleSignInAccount");
            GoogleSignInResult signInResult;
            // An account extra always wins and is paired with Status.RESULT_SUCCESS; without one, the status
            // extra is used, falling back to Status.RESULT_INTERNAL_ERROR when that extra is missing too.
            if (googleSignInAccount != null) {
                signInResult = new GoogleSignInResult(googleSignInAccount, Status.RESULT_SUCCESS);
            } else {
                signInResult = new GoogleSignInResult(null, status2 != null ? status2 : status);
            }
            Status status3 = signInResult.getStatus();
            Task<GoogleSignInAccount> task;
            // The success branch needs a status code of 0 or below and an account; anything
            // else becomes a task built from the status through Tasks.forException.
            if (status3.getStatusCode() <= 0 && (googleSignInAccount = signInResult.getSignInAccount()) != null) {
                task = Tasks.forResult(googleSignInAccount);
            } else {
                task = Tasks.forException(ApiExceptionUtil.fromStatus(status3));
            }
            // Queue a new handler as the task's completion listener on the main-thread executor, then deliver.
            SignInResultHandler handler = new SignInResultHandler(profileFragment);
            Executor executor = TaskExecutors.MAIN_THREAD;
            task.addOnCompleteListener(executor, handler);
        }
    }

    @Override
    public void onComplete(Task completed) {
        Intrinsics.checkNotNullParameter(completed, "completed");
        ProfileFragment profileFragment = this.this$0;
        if (!profileFragment.isAdded()) {
            return;
        }
        if (!completed.isSuccessful()) {
            Throwable f = completed.getException();
            // An ApiException whose code is 12501 ends here with no toast.
            if (f instanceof ApiException && ((ApiException)f).getStatusCode() == 12501) {
                return;
            }
            ApiException apiException = null;
            if (f instanceof ApiException) {
                apiException = (ApiException)f;
            }
            String reason;
            // The reason is the ApiException code as text, else the throwable's message, else unknown; a
            // code of 7 shows as 7, and an exception with a null message shows unknown.
            if (apiException == null || (reason = String.valueOf(apiException.getStatusCode())) == null) {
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
            Intrinsics.checkNotNullExpressionValue(msg, "getString(...)");
            profileFragment.showErrorToast(msg);
        } else {
            GoogleSignInAccount account = (GoogleSignInAccount)completed.getResult();
            String idToken = null;
            if (account != null) {
                idToken = account.getIdToken();
            }
            // A null token, or one that StringsKt.isBlank accepts, shows the no-ID-token error instead.
            if (idToken != null && !StringsKt.isBlank(idToken)) {
                BuildersKt.launch(profileFragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GoogleSignInCoroutine(profileFragment, idToken));
            } else {
                String str3 = profileFragment.getString(R.string.google_sign_in_no_id_token);
                Intrinsics.checkNotNullExpressionValue(str3, "getString(...)");
                profileFragment.showErrorToast(str3);
            }
        }
    }
}
