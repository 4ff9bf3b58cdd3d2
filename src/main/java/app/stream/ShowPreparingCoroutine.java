/*
 * Coroutine body that shows the fragment's connecting state, with stream_preparing_internet as the
 * title and stream_preparing_please_wait as the subtitle, then finishes without suspending. create
 * and invoke follow the same pattern as the other StreamFragment coroutines: a fresh instance per
 * continuation, run at once.
 */
package app.stream;

import com.solvorio.R;

public final class ShowPreparingCoroutine extends I3.j_2 implements R3.p {
    public final StreamFragment this$0;

    public ShowPreparingCoroutine(StreamFragment streamFragment, G3.d_2 continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new ShowPreparingCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowPreparingCoroutine)create((a4.z_2)obj, (G3.d_2)obj2)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(obj);
        StreamFragment streamFragment = this.this$0;
        // getString goes through the fragment's context, so running this after the fragment
        // detaches throws IllegalStateException.
        String string = streamFragment.getString(R.string.stream_preparing_internet);
        S3.h.d(string, "getString(...)");
        streamFragment.showConnecting(string, this.this$0.getString(R.string.stream_preparing_please_wait));
        return C3.l_2.a;
    }
}
