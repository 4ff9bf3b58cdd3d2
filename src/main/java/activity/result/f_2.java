/*
 * Pairs an e.a_2 contract with its c_2 callback. The constructor rejects null for either one.
 */
package activity.result;

import kotlin.jvm.internal.Intrinsics;

public final class f_2 {
    public final c_2 callback;
    public final e.a_2 contract;

    public f_2(e.a_2 contract, c_2 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(contract, "contract");
        this.callback = callback;
        this.contract = contract;
    }
}
