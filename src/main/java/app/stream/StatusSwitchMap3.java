/*
 * Builds a table sized to the AuthStatus constants in which only index 2 holds case number 1 and
 * every other entry stays 0; if the OK constant is missing at runtime, the table stays unfilled.
 */
package app.stream;

import app.auth.AuthStatus;

public abstract class StatusSwitchMap3 {
    public static final int[] $SwitchMap$app$auth$AuthStatus;

    static {
        int[] ordinals = new int[AuthStatus.values().length];
        try {
            AuthStatus status = AuthStatus.OK;
            ordinals[2] = 1;
        } catch (NoSuchFieldError e) {
            // Constant not present at runtime; leave it unmapped.
        }
        $SwitchMap$app$auth$AuthStatus = ordinals;
    }
}
