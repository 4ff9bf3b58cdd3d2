/*
 * Routes dialog clicks to one of four behaviours chosen by mode, and the three Object fields hold
 * different types in each mode. Mode 0 shows a cancellable download-progress dialog and launches
 * the update download. Mode 1 opens a detail dialog for the favorite at the clicked index, and
 * mode 2 launches a favorite update coroutine. Any other mode records a don't-show-again choice
 * and runs a pending action. Mode 1 builds its remove button as a mode 2 listener, placing
 * fragment, repository and favorite in the slots mode 2 reads.
 */
package app.api;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.solvorio.MainActivity;
import com.solvorio.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.stream.FavoriteActionListener;
import app.stream.FavoriteUpdateLambda;
import app.stream.MapFragment;
import app.util.ResultCallback;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final Object context;

    /**
     * Arguments arrive as context, target, extra, mode, which differs from the field declaration
     * order. Each mode's casts below define what every slot must hold.
     */
    public DialogClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.context = obj;
        this.target = obj2;
        this.extra = obj3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                AndroidAppVersionInfo install = (AndroidAppVersionInfo) this.target;
                // The same flag object goes to the Cancel button listener, the dialog's cancel
                // listener and the download task.
                final AtomicBoolean cancelled = new AtomicBoolean(false);
                final MainActivity activity = (MainActivity) this.context;
                // Converts 16 dp to pixels; for example, a density of 2.75 gives 44.
                final int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
                final LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(pad, pad, pad, pad);
                final TextView status = new TextView(activity);
                status.setText(activity.getString(R.string.app_update_downloading));
                final ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                progress.setMax(100);
                // Starts indeterminate with a max of 100, so a percentage can be set once progress
                // is known.
                progress.setIndeterminate(true);
                layout.addView(status);
                layout.addView(progress);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.app_update_downloading_title);
                builder.setView(layout);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.btn_cancel, new DialogActionListener(0, cancelled));
                AlertDialog cancelDialog = builder.create();
                cancelDialog.setOnCancelListener(new CancelFlagListener(cancelled));
                cancelDialog.show();
                // Launched on the activity's lifecycle scope. extra must be the ResultCallback,
                // and target the AndroidAppVersionInfo whose apkUrl is downloaded.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new UpdateDownloadTask(activity, cancelDialog, cancelled, (ResultCallback) this.extra,
                                install.apkUrl, progress, status, null));
                return;
            }
            case 1: {
                // Here i is the clicked item's position in the list dialog, used as an index into
                // the favorites list held in context.
                Favorite fav = (Favorite) ((List) this.context).get(i);
                MapFragment fragment = (MapFragment) this.target;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                String name = fav.displayName;
                builder.setTitle(name);
                String desc = fav.description;
                // A blank description yields no message line rather than an empty one.
                builder.setMessage(!StringsKt.isBlank(desc) ? desc : null);
                builder.setPositiveButton(R.string.favorite_open, new FavoriteActionListener(fragment, fav, 0));
                final FavoritesRepository repo = (FavoritesRepository) this.extra;
                // The notification toggle is offered only when a token is stored. Its label
                // reflects the favorite's current notifications state.
                if (repo.authStore.getToken() != null) {
                    int toggleLabel = fav.notifications ? R.string.favorite_notify_off : R.string.favorite_notify_on;
                    FavoriteActionListener toggleListener = new FavoriteActionListener(fragment, fav, 1);
                    builder.setNeutralButton(toggleLabel, toggleListener);
                }
                // The argument order matches how mode 2 reads context, target and extra.
                builder.setNegativeButton(R.string.favorite_remove, new DialogClickListener(fragment, repo, fav, 2));
                builder.show();
                return;
            }
            case 2: {
                MapFragment frag = (MapFragment) this.context;
                LifecycleOwner lc = frag.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(lc, "getViewLifecycleOwner(...)");
                // Uses the fragment's view lifecycle, not the fragment's own, so the coroutine is
                // tied to the current view.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lc), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new FavoriteUpdateLambda((FavoritesRepository) this.target, (Favorite) this.extra, frag, null));
                return;
            }
            // Any mode other than 0 to 2 ends up here.
            default: {
                CheckBox dontShowAgain = (CheckBox) this.context;
                SharedPreferences prefs = (SharedPreferences) this.target;
                DispatchAction pendingAction = (DispatchAction) this.extra;

                // The preference is written before the action runs, so the tip stays dismissed
                // even if the action throws.
                if (dontShowAgain.isChecked()) {
                    prefs.edit().putBoolean("stream_orientation_lock_tip_dismissed_android", true).apply();
                }
                pendingAction.invoke();
                return;
            }
        }
    }
}
