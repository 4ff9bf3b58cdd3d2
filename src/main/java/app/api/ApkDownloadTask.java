/*
 * Downloads an APK from the given URL into the app cache as a coroutine body and returns the
 * finished File, or null on any failure. create copies the five captured values into a fresh
 * instance bound to a new continuation, and invoke runs that instance's invokeSuspend. The
 * caller's AtomicBoolean carries cancellation: it is polled before every read and checked again
 * after the stream ends. Bytes go into a .part file first and move to the final name only after a
 * complete download of at least 1024 bytes. Progress is pushed to the UI thread once per chunk.
 */
package app.api;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvorio.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ApkDownloadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String url;
    /**
     * Shared with the caller. Setting it true stops the read loop at the next chunk and makes the
     * result null.
     */
    public final AtomicBoolean cancelled;
    /**
     * The progress bar and status text are never touched here directly. Each chunk hands them to a
     * DownloadProgressRunnable posted to the UI thread.
     */
    public final ProgressBar progressBar;
    public final TextView statusText;

    public ApkDownloadTask(MainActivity mainActivity, String str, AtomicBoolean atomicBoolean,
            ProgressBar progressBar, TextView textView, Continuation continuation) {
        // Arity 2 matches the scope and continuation pair that invoke receives.
        super(2, continuation);
        this.activity = mainActivity;
        this.url = str;
        this.cancelled = atomicBoolean;
        this.progressBar = progressBar;
        this.statusText = textView;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets its own instance: the captured values are reused, but the continuation
        // state is not shared.
        return new ApkDownloadTask(this.activity, this.url, this.cancelled, this.progressBar, this.statusText, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the coroutine scope, which the body does not use. The body starts
        // with Unit as its resume value.
        return ((ApkDownloadTask)create((CoroutineScope)obj, (Continuation)obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure result, before any work starts.
        ResultKt.throwOnFailure(obj);

        File updatesDir = new File(this.activity.getCacheDir(), "updates");
        updatesDir.mkdirs();
        File target = new File(updatesDir, "SwitchCam-update.apk");
        // Writing to a separate .part file keeps an incomplete download from ever appearing under
        // the target name.
        File partial = new File(updatesDir, "SwitchCam-update.apk.part");

        Response response;
        try {
            // A leftover .part file from an earlier attempt is removed so its bytes cannot mix
            // with this one's.
            if (partial.exists()) partial.delete();

            Request.Builder builder = new Request.Builder();
            builder.url(this.url);
            builder.get();
            builder.header("Accept", "application/vnd.android.package-archive,*/*");
            Request request = builder.build();
            // The HTTP client is shared through UpdateInstaller's lazy holder rather than built
            // for each download.
            OkHttpClient client = (OkHttpClient) UpdateInstaller.clientLazy.getValue();
            client.getClass();
            // execute() blocks until the response headers arrive. A request-building or connection
            // failure lands in the catch below.
            response = client.newCall(request).execute();
        }
        catch (Exception ex) {
            // Errors before a response exists end the task with null and no file.
            Log.w("AppUpdateManager", "APK download failed", (Throwable)ex);
            partial.delete();
            return null;
        }
        try {
            // Set only when the stream was read to its end without cancellation
            boolean complete = false;
            try {
                // A non-2xx status is logged and leaves complete false, so the method returns
                // null.
                if (!response.isSuccessful()) {
                    Log.w("AppUpdateManager", "APK HTTP " + response.code());
                } else {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // contentLength() is -1 when the server sends no length. That value is
                        // passed through, and DownloadProgressRunnable then skips percentage
                        // updates.
                        long total = body.contentLength();
                        InputStream input = body.source().inputStream();
                        try {
                            FileOutputStream fos = new FileOutputStream(partial);
                            try {
                                // Reads in 64 KiB chunks.
                                byte[] buffer = new byte[65536];
                                long read = 0;
                                int n;
                                // Cancellation is checked before each read. Leaving the loop here
                                // keeps complete false.
                                while (!this.cancelled.get()) {
                                    n = input.read(buffer);
                                    // read() returns -1 at end of stream. A return of 0 is treated
                                    // as the end as well.
                                    if (n <= 0) {
                                        complete = true;
                                        break;
                                    }
                                    fos.write(buffer, 0, n);
                                    read += (long)n;
                                    // Each chunk posts a new runnable carrying the cumulative byte
                                    // count; for example, after three full chunks read is 196608.
                                    this.activity.runOnUiThread(new DownloadProgressRunnable(total, this.progressBar, read, this.statusText, this.activity));
                                }
                            }
                            catch (Throwable throwable) {
                                // closeFinally closes the stream and, when a failure is already in
                                // flight, keeps that failure as the one rethrown. The same pattern
                                // closes input and then response, the reverse of their opening
                                // order.
                                CloseableKt.closeFinally(fos, throwable);
                                throw rethrowUnchecked(throwable);
                            }
                            CloseableKt.closeFinally(fos, null);
                        }
                        catch (Throwable throwable) {
                            CloseableKt.closeFinally(input, throwable);
                            throw rethrowUnchecked(throwable);
                        }
                        CloseableKt.closeFinally(input, null);
                    }
                }
            }
            catch (Throwable throwable) {
                CloseableKt.closeFinally(response, throwable);
                throw rethrowUnchecked(throwable);
            }
            CloseableKt.closeFinally(response, null);
            // Reached after an HTTP error, a null body or cancellation during the loop.
            if (!complete) {
                return null;
            }
            // A cancel that arrived after the last read, or a file under 1024 bytes, discards the
            // download.
            if (this.cancelled.get() || partial.length() < 1024) {
                partial.delete();
                return null;
            }
            // The old target is deleted first so the rename does not collide with it.
            if (target.exists()) target.delete();
            // If renameTo fails, the bytes are copied instead. copyTo with overwrite false throws
            // if the target still exists, and that exception reaches the catch below, which
            // returns null.
            if (!partial.renameTo(target)) {
                FilesKt.copyTo(partial, target, false, 8192);
                partial.delete();
            }
            return target;
        }
        catch (Exception ex) {
            // Failures while reading, writing or moving the file all remove the .part file and
            // return null.
            Log.w("AppUpdateManager", "APK download failed", (Throwable)ex);
            partial.delete();
            return null;
        }
    }

    /**
     * Throws the given Throwable unchanged. The generic T lets a checked exception pass without a
     * throws clause. The RuntimeException return type lets call sites write throw, so the compiler
     * treats the branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
