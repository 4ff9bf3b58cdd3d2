/*
 * Decides whether the device can reach the internet, as a coroutine body that returns a Boolean.
 * It reads the active network's capabilities from the ConnectivityManager. No manager, no active
 * network or no INTERNET capability yields false, and a VALIDATED network yields true at once. An
 * unvalidated network on a device whose build strings match none of the emulator markers is tested
 * by opening TCP sockets to a fixed list of targets, and the first connection that succeeds makes
 * the result true. invoke builds a fresh instance through create and runs invokeSuspend directly,
 * and invokeSuspend never returns the suspended marker.
 */
package app.api;

import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Locale;

public final class InternetProbe extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The only state an instance carries; create passes this same reference into each new
     * instance.
     */
    public final Context context;

    /**
     * Host that takes the place of every probe address when the system property
     * "switchcam.probe.host" is set: runs and tests point it at this machine, where the server
     * stand-in listens on port 443. Unset in production, where the fixed addresses are probed.
     */
    public static final String PROBE_HOST = System.getProperty("switchcam.probe.host");

    public InternetProbe(Context context, Continuation completion) {
        // super receives 2, the same number of arguments that invoke takes.
        super(2, completion);
        this.context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored, because the probe depends only on context.
        return new InternetProbe(context, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Casting fails with ClassCastException unless first is a CoroutineScope and second a
        // Continuation. The Boolean from invokeSuspend is returned unchanged.
        return ((InternetProbe) create((CoroutineScope) first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // result is handed to ResultKt.throwOnFailure before any work and is not read again.
        ResultKt.throwOnFailure(result);
        Context ctx = context;
        Intrinsics.checkNotNullParameter(ctx, "context");
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. A service of any other type
        // is treated like no service and leads to false.
        Object systemService = ctx.getSystemService("connectivity");
        ConnectivityManager manager;
        if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
        } else {
            manager = null;
        }
        // Starts false, so every early exit (no manager, no active network, missing capabilities)
        // reports unreachable. Only the fall-through to the assignment after the probe block sets
        // it.
        boolean reachable = false;
        if (manager != null) {
            Network activeNetwork = manager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
                // 12 = NET_CAPABILITY_INTERNET, 16 = NET_CAPABILITY_VALIDATED
                if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                    // Leaving this labelled block, either by running off its end or through break
                    // probe, reaches reachable = true. Only the return after the failure log
                    // avoids that.
                    probe: {
                        // Without VALIDATED, a real device probes a few hosts; an emulator counts as reachable
                        if (!networkCapabilities.hasCapability(16)) {
                            String fingerprint = Build.FINGERPRINT;
                            Intrinsics.checkNotNullExpressionValue(fingerprint, "FINGERPRINT");
                            // Locale.ROOT makes lower-casing independent of the device's language
                            // setting, so each marker matches the same way on every device.
                            Locale locale = Locale.ROOT;
                            String fingerprintLower = fingerprint.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(fingerprintLower, "toLowerCase(...)");
                            String model = Build.MODEL;
                            Intrinsics.checkNotNullExpressionValue(model, "MODEL");
                            String modelLower = model.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(modelLower, "toLowerCase(...)");
                            String product = Build.PRODUCT;
                            Intrinsics.checkNotNullExpressionValue(product, "PRODUCT");
                            String productLower = product.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(productLower, "toLowerCase(...)");
                            String hardware = Build.HARDWARE;
                            Intrinsics.checkNotNullExpressionValue(hardware, "HARDWARE");
                            String hardwareLower = hardware.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(hardwareLower, "toLowerCase(...)");
                            String manufacturer = Build.MANUFACTURER;
                            Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
                            String manufacturerLower = manufacturer.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(manufacturerLower, "toLowerCase(...)");
                            // A match on any of these markers skips the probe and counts as
                            // reachable. The fingerprint is tested for "generic" through StringsKt.startsWith,
                            // and every other marker through StringsKt.contains, each with false as the
                            // third argument.
                            if (!StringsKt.startsWith(fingerprintLower, "generic", false) && !StringsKt.contains(fingerprintLower, "emulator", false)
                                    && !StringsKt.contains(fingerprintLower, "vbox", false) && !StringsKt.contains(modelLower, "emulator", false)
                                    && !StringsKt.contains(modelLower, "android sdk built for", false) && !StringsKt.contains(productLower, "sdk", false)
                                    && !StringsKt.contains(productLower, "emulator", false) && !StringsKt.contains(productLower, "google_sdk", false)
                                    && !StringsKt.contains(hardwareLower, "goldfish", false) && !StringsKt.contains(hardwareLower, "ranchu", false)
                                    && !StringsKt.contains(manufacturerLower, "genymotion", false)) {
                                // Targets are tried in array order: the three on port 443 first,
                                // then the two on port 53.
                                Pair[] targets = new Pair[5];
                                Integer port = 443;
                                targets[0] = new Pair("203.0.113.10", port);
                                targets[1] = new Pair("1.1.1.1", port);
                                targets[2] = new Pair("8.8.8.8", port);
                                Integer dnsPort = 53;
                                targets[3] = new Pair("1.1.1.1", dnsPort);
                                Integer dnsPort2 = 53;
                                targets[4] = new Pair("8.8.8.8", dnsPort2);
                                for (Pair target : (List<Pair>) ArraysKt.asList(targets)) {
                                    // Each element carries the host as a String (first) and the
                                    // port as a Number (second).
                                    String host = PROBE_HOST != null ? PROBE_HOST : (String) target.getFirst();
                                    int portValue = ((Number) target.getSecond()).intValue();
                                    Exception lastError;
                                    Socket socket;
                                    try {
                                        socket = new Socket();
                                    } catch (Exception error) {
                                        lastError = error;
                                        continue;
                                    }
                                    try {
                                        // Each attempt waits at most 2000 ms, so when all five
                                        // targets time out the loop takes roughly ten seconds.
                                        socket.connect(new InetSocketAddress(host, portValue), 2000);
                                    } catch (Throwable connectError) {
                                        // A failed connect is not fatal. The socket goes to
                                        // CloseableKt.closeFinally together with the error, and the loop moves on
                                        // to the next target.
                                        try {
                                            throw connectError;
                                        } catch (Throwable rethrown) {
                                            try {
                                                CloseableKt.closeFinally(socket, connectError);
                                                throw rethrown;
                                            } catch (Exception closeError) {
                                                lastError = closeError;
                                                continue;
                                            }
                                        }
                                    }
                                    try {
                                        CloseableKt.closeFinally(socket, null);
                                        // One successful connection is enough. break probe skips
                                        // the remaining targets and the failure log.
                                        break probe;
                                    } catch (Exception closeError) {
                                        // If this step throws, the target counts as failed and the
                                        // next one is tried.
                                        lastError = closeError;
                                    }
                                }
                                // Reached only when every target failed, so reachable is still
                                // false here.
                                Log.w("StreamRequirements", "Internet probe failed for all targets (VALIDATED=false)");
                                return reachable;
                            }
                        }
                    }
                    reachable = true;
                }
            }
        }
        return reachable;
    }
}
