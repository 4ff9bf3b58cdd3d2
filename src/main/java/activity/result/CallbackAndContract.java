/*
 * Pairs an e.a_2 contract with its c_2 callback. The constructor rejects null for either one.
 */
package activity.result;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackAndContract {
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;

    public CallbackAndContract(ActivityResultContract contract, ActivityResultCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(contract, "contract");
        this.callback = callback;
        this.contract = contract;
    }
}
