/*
 * Holds one shared no-argument lambda, b, that returns a new random request code on each call.
 */
package activity.result;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.random.Random;

public final class h extends Lambda implements Function0 {
    public static final h b = new h(0);

    public h(int arity) {
        super(arity);
    }

    // random request code from 65536 up to Integer.MAX_VALUE
    @Override
    public final Object invoke() {
        // nextInt yields 0 to 2147418111, and adding 65536 reaches at most 2147483647, so the sum
        // cannot overflow.
        return Random.Default.nextInt(2147418112) + 65536;
    }
}
