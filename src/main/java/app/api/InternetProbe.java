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

public final class InternetProbe extends I3.j_2 implements R3.p {
    /**
     * The only state an instance carries; create passes this same reference into each new
     * instance.
     */
    public final Context context;

    public InternetProbe(Context context, G3.Continuation completion) {
        // super receives 2, the same number of arguments that invoke takes.
        super(2, completion);
        this.context = context;
    }

    @Override
    public final G3.Continuation create(Object value, G3.Continuation completion) {
        // The value argument is ignored, because the probe depends only on context.
        return new InternetProbe(context, completion);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Casting fails with ClassCastException unless first is an a4.CoroutineScope and second a
        // G3.Continuation. The Boolean from invokeSuspend is returned unchanged.
        return ((InternetProbe) create((a4.CoroutineScope) first, (G3.Continuation) second)).invokeSuspend(C3.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        // result is handed to u4.d_2.G before any work and is not read again.
        u4.d_2.G(result);
        Context ctx = context;
        S3.Intrinsics.checkNotNullParameter(ctx, "context");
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
                            S3.Intrinsics.checkNotNullExpressionValue(fingerprint, "FINGERPRINT");
                            // Locale.ROOT makes lower-casing independent of the device's language
                            // setting, so each marker matches the same way on every device.
                            Locale locale = Locale.ROOT;
                            String fingerprintLower = fingerprint.toLowerCase(locale);
                            S3.Intrinsics.checkNotNullExpressionValue(fingerprintLower, "toLowerCase(...)");
                            String model = Build.MODEL;
                            S3.Intrinsics.checkNotNullExpressionValue(model, "MODEL");
                            String modelLower = model.toLowerCase(locale);
                            S3.Intrinsics.checkNotNullExpressionValue(modelLower, "toLowerCase(...)");
                            String product = Build.PRODUCT;
                            S3.Intrinsics.checkNotNullExpressionValue(product, "PRODUCT");
                            String productLower = product.toLowerCase(locale);
                            S3.Intrinsics.checkNotNullExpressionValue(productLower, "toLowerCase(...)");
                            String hardware = Build.HARDWARE;
                            S3.Intrinsics.checkNotNullExpressionValue(hardware, "HARDWARE");
                            String hardwareLower = hardware.toLowerCase(locale);
                            S3.Intrinsics.checkNotNullExpressionValue(hardwareLower, "toLowerCase(...)");
                            String manufacturer = Build.MANUFACTURER;
                            S3.Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
                            String manufacturerLower = manufacturer.toLowerCase(locale);
                            S3.Intrinsics.checkNotNullExpressionValue(manufacturerLower, "toLowerCase(...)");
                            // A match on any of these markers skips the probe and counts as
                            // reachable. The fingerprint is tested for "generic" through Z3.m_2.X,
                            // and every other marker through Z3.f_2.Z, each with false as the
                            // third argument.
                            if (!Z3.m_2.X(fingerprintLower, "generic", false) && !Z3.f_2.Z(fingerprintLower, "emulator", false)
                                    && !Z3.f_2.Z(fingerprintLower, "vbox", false) && !Z3.f_2.Z(modelLower, "emulator", false)
                                    && !Z3.f_2.Z(modelLower, "android sdk built for", false) && !Z3.f_2.Z(productLower, "sdk", false)
                                    && !Z3.f_2.Z(productLower, "emulator", false) && !Z3.f_2.Z(productLower, "google_sdk", false)
                                    && !Z3.f_2.Z(hardwareLower, "goldfish", false) && !Z3.f_2.Z(hardwareLower, "ranchu", false)
                                    && !Z3.f_2.Z(manufacturerLower, "genymotion", false)) {
                                // Targets are tried in array order: the three on port 443 first,
                                // then the two on port 53.
                                C3.f_2[] targets = new C3.f_2[5];
                                Integer port = 443;
                                targets[0] = new C3.f_2("203.0.113.10", port);
                                targets[1] = new C3.f_2("1.1.1.1", port);
                                targets[2] = new C3.f_2("8.8.8.8", port);
                                Integer dnsPort = 53;
                                targets[3] = new C3.f_2("1.1.1.1", dnsPort);
                                Integer dnsPort2 = 53;
                                targets[4] = new C3.f_2("8.8.8.8", dnsPort2);
                                for (C3.f_2 target : (List<C3.f_2>) Y1.b_2.t(targets)) {
                                    // Each element carries the host as a String in field a and the
                                    // port as a Number in field b.
                                    String host = (String) target.a;
                                    int portValue = ((Number) target.b).intValue();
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
                                        // Y1.b_2.g together with the error, and the loop moves on
                                        // to the next target.
                                        try {
                                            throw connectError;
                                        } catch (Throwable rethrown) {
                                            try {
                                                Y1.b_2.g(socket, connectError);
                                                throw rethrown;
                                            } catch (Exception closeError) {
                                                lastError = closeError;
                                                continue;
                                            }
                                        }
                                    }
                                    try {
                                        Y1.b_2.g(socket, null);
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
