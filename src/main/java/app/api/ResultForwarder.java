/*
 * Passes a String result to a waiting continuation, but only when continuation.w() returns true;
 * otherwise the value is dropped. Unit is always returned.
 */
package app.api;

public final class ResultForwarder implements R3.l_2 {
    public final a4.k_2 continuation;

    public ResultForwarder(a4.k_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final Object d(Object value) {
        String result = (String) value;
        a4.k_2 continuation = this.continuation;
        if (continuation.w()) {
            continuation.resumeWith(result);
        }
        return C3.Unit.INSTANCE;
    }
}
