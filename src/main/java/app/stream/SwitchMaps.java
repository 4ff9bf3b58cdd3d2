/*
 * Builds, once at class load, ordinal-indexed tables that turn an enum constant into a small case
 * number for switch statements, and any slot never written stays 0. Each write sits in its own
 * NoSuchFieldError catch, so a constant missing at run time leaves only its own slot unset.
 */
package app.stream;

import app.model.AccountTier;

// Ordinal lookup tables used by switches over enums.
public abstract class SwitchMaps {
    /**
     * Indexed by AccountType ordinal; only ordinals 1 and 2 are filled, so ordinal 0 maps to 0.
     */
    public static final int[] $SwitchMap$app$account$AccountType;

    static {
        int[] accountTypes = new int[AccountTier.values().length];
        try {
            accountTypes[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AccountTier guest = AccountTier.GUEST;
            accountTypes[2] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$account$AccountType = accountTypes;
        // StatusType ordinals 0, 1 and 2 map to cases 1, 2 and 3, in that order.
        int[] statusTypes = new int[AccountTier.values().length];
        try {
            statusTypes[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AccountTier.Companion companion = AccountTier.Companion;
            statusTypes[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AccountTier.Companion companion = AccountTier.Companion;
            statusTypes[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
