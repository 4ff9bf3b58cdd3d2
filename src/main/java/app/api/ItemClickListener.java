/*
 * A tap on a row of the search sheet's list: the keyboard is hidden, the sheet closes and the
 * tapped stream (the row's entry in filteredStreams, the list the adapter shows) opens in the
 * map's viewer; if it cannot be opened, UiCallback kind 0 tells the user.
 */
package app.api;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.solvorio.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Ref.ObjectRef<List<StreamListItem>> filteredStreams;
    public final MainActivity activity;
    public final EditText searchEdit;
    public final AlertDialog dialog;

    public ItemClickListener(Ref.ObjectRef<List<StreamListItem>> filteredStreams, MainActivity activity,
                             EditText searchEdit, AlertDialog dialog) {
        this.filteredStreams = filteredStreams;
        this.activity = activity;
        this.searchEdit = searchEdit;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<StreamListItem> items = filteredStreams.element;
        if (items == null || position < 0 || position >= items.size()) return;
        StreamListItem item = items.get(position);
        activity.hideKeyboard(searchEdit);
        dialog.dismiss();
        if (item.deviceId == null) return;
        activity.showMapScreen();
        activity.getSupportFragmentManager().executePendingTransactions();
        if (activity.mapFragment != null) {
            activity.mapFragment.openViewerWhenReady(item.deviceId, item.displayName, new UiCallback(activity, 0));
        }
    }
}
