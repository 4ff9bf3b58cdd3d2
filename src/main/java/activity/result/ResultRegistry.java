/*
 * The part of an activity-result registry that its launcher RegisteredLauncher works with: the
 * request code registered for each key (b), the keys launched whose result has not come back (d),
 * the launch itself (b(...)) and forgetting a key (f). androidx.activity 1.8.2 keeps these members
 * of its ActivityResultRegistry package-private, so this package holds its own.
 */
package activity.result;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class ResultRegistry {
    public final LinkedHashMap b = new LinkedHashMap();
    public final ArrayList d = new ArrayList();

    /** Starts the request with this code, the contract's intent for input and the options. */
    public abstract void b(int requestCode, ActivityResultContract contract, Object input, ActivityOptionsCompat options);

    /** Forgets the key's request code, unless a launch for it still waits for its result. */
    public final void f(String key) {
        if (!this.d.contains(key)) {
            this.b.remove(key);
        }
    }
}
