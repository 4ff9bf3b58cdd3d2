/*
 * Runnable that, depending on its kind, either shows a short error toast on a MainActivity or
 * switches a MapFragment's host activity into or out of fullscreen. The failed flag serves both
 * paths: for toasts it suppresses the message, and on the map path it is the fullscreen value
 * passed through.
 */
package app.api;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import app.stream.MapFragment;
import com.solvorio.MainActivity;
import com.solvorio.R;

public final class ToastNotifier implements Runnable {
    public final boolean failed;
    public final int kind;
    public final Object target;

    /**
     * This constructor always selects the map path (kind 2).
     */
    public ToastNotifier(MapFragment fragment, boolean failed) {
        this.kind = 2;
        this.target = fragment;
        this.failed = failed;
    }

    /**
     * Kind is stored exactly as given. Any value other than 0 or 1 takes the default branch, which
     * casts the MainActivity target to MapFragment and throws.
     */
    public ToastNotifier(boolean failed, MainActivity activity, int kind) {
        this.kind = kind;
        this.failed = failed;
        this.target = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity;
        switch (this.kind) {
            case 0: {
                int defaultFlag = MainActivity.DEFAULT_FLAG;
                if (!this.failed) {
                    MainActivity activity = (MainActivity)this.target;
                    Context context = (Context)activity;
                    String message = activity.getString(R.string.shared_stream_missing);
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, (CharSequence)message, 0).show();
                }
                return;
            }
            case 1: {
                int defaultFlag = MainActivity.DEFAULT_FLAG;
                if (!this.failed) {
                    MainActivity activity = (MainActivity)this.target;
                    Context context = (Context)activity;
                    String message = activity.getString(R.string.top_stream_open_error);
                    Toast.makeText(context, (CharSequence)message, 0).show();
                }
                return;
            }
            default: {
                MapFragment mapFragment = (MapFragment)this.target;
                // getActivity() is null for a detached fragment, and instanceof fails for null. A
                // detached fragment or a non-MainActivity host therefore skips the fullscreen
                // change.
                FragmentActivity fragmentActivity = mapFragment.getActivity();
                if (fragmentActivity instanceof MainActivity) {
                    mainActivity = (MainActivity)fragmentActivity;
                } else {
                    mainActivity = null;
                }

                if (mainActivity != null) {
                    mainActivity.setFullscreen(this.failed);
                }
            }
        }
    }
}
