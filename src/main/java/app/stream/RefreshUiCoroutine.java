/*
 * Coroutine body whose single action is StreamFragment.hideConnecting on the held fragment,
 * finishing without suspending. create makes a new instance for every continuation, and invoke
 * creates and runs it in one step.
 */
package app.stream;

public final class RefreshUiCoroutine extends I3.j_2 implements R3.p {
    public final StreamFragment this$0;

    public RefreshUiCoroutine(StreamFragment streamFragment, G3.d_2 continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new RefreshUiCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RefreshUiCoroutine)create((a4.z_2)obj, (G3.d_2)obj2)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(obj);
        StreamFragment.hideConnecting(this.this$0);
        return C3.l_2.a;
    }
}
