/*
 * Launches a registered request for one key. launch(input) looks the key up in the registry's
 * request-code map b, marks the key as launched in the registry's list d, then passes the code,
 * contract and input to registry.b. Both switch branches run the same steps, so the kind code a
 * does not change the outcome. unregister() passes the key to registry.f.
 */
package activity.result;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class RegisteredLauncher extends ActivityResultLauncher {
    public final int a;
    public final ResultRegistry b;
    public final String c;
    public final ActivityResultContract d;

    public RegisteredLauncher(ResultRegistry registry, String key, ActivityResultContract contract, int kind) {
        super();
        a = kind;
        b = registry;
        c = key;
        d = contract;
    }

    @Override
    public final void launch(Object input, ActivityOptionsCompat options) {
        switch (a) {
            case 0: {
                ResultRegistry registry = b;
                LinkedHashMap requestCodes = registry.b;
                String key = c;
                Object requestCode = requestCodes.get(key);
                ActivityResultContract contract = d;
                // A key that is absent from the map, or mapped to null, ends the launch with
                // IllegalStateException before anything is recorded.
                if (requestCode == null) {
                    String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract
                            + " and input " + input
                            + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
                    throw new IllegalStateException(message.toString());
                }
                int code = ((Number) requestCode).intValue();
                ArrayList launchedKeys = registry.d;
                // The key is listed before delegating. If registry.b throws, one occurrence is
                // removed and the same exception is rethrown, so a failed launch leaves d as it
                // was. ArrayList allows duplicates, so launching twice lists the key twice.
                launchedKeys.add(key);
                try {
                    registry.b(code, contract, input, options);
                    return;
                } catch (Exception ex) {
                    launchedKeys.remove(key);
                    throw ex;
                }
            }
            // Same steps as kind 0.
            default: {
                ResultRegistry registry = b;
                LinkedHashMap requestCodes = registry.b;
                String key = c;
                Object requestCode = requestCodes.get(key);
                ActivityResultContract contract = d;
                if (requestCode == null) {
                    String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract
                            + " and input " + input
                            + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
                    throw new IllegalStateException(message.toString());
                }
                int code = ((Number) requestCode).intValue();
                ArrayList launchedKeys = registry.d;
                launchedKeys.add(key);
                try {
                    registry.b(code, contract, input, options);
                    return;
                } catch (Exception ex) {
                    launchedKeys.remove(key);
                    throw ex;
                }
            }
        }
    }

    @Override
    public final void unregister() {
        b.f(c);
    }

    @Override
    public final ActivityResultContract getContract() {
        return d;
    }
}
