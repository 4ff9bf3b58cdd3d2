/*
 * Holds a MainActivity, an EditText, a StreamLoadJob and a SwipeRefreshLayout together as the
 * layout's refresh listener; all four are fixed at construction.
 * A pull on the list hides the keyboard and reloads the stream list through the same load job as
 * the sheet's first load.
 */
package app.api;

import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solvorio.MainActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class InputBinding implements SwipeRefreshLayout.OnRefreshListener {
    public final StreamLoadJob handler;
    public final EditText field;
    public final SwipeRefreshLayout callback;
    public final MainActivity activity;

    public InputBinding(MainActivity activity, EditText view, StreamLoadJob handler,
                        SwipeRefreshLayout callback) {
        this.activity = activity;
        this.field = view;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void onRefresh() {
        this.activity.hideKeyboard(this.field);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.activity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new StreamRefreshJob(this.handler, null));
    }
}
