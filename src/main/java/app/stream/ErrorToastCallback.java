/*
 * Receives a Boolean success flag and an optional second value from map viewer operations, with
 * kind choosing the reaction.
 */
package app.stream;

import android.widget.Toast;

import com.solvorio.R;

import app.api.ActionCallback;

public final class ErrorToastCallback implements R3.p {
    public final int kind;
    public final MapFragment owner;

    public ErrorToastCallback(MapFragment mapFragment, int i) {
        this.kind = i;
        this.owner = mapFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        MapFragment mapFragment = this.owner;
        switch (i) {
            case 0:
                if (!((Boolean) obj).booleanValue()) {
                    Toast.makeText(mapFragment.requireContext(), R.string.map_error, 0).show();
                }
                return C3.l_2.a;
            case 1:
                // Kind 1 also checks isAdded, because requireContext throws when the fragment is
                // no longer attached.
                if (!((Boolean) obj).booleanValue() && mapFragment.isAdded()) {
                    Toast.makeText(mapFragment.requireContext(), R.string.map_error, 0).show();
                }
                return C3.l_2.a;
            default:
                ((Boolean) obj).booleanValue();
                mapFragment.loadInProgress = false;
                mapFragment.pendingRequest = null;
                // The pending selection is read and cleared before it is invoked, so it runs at
                // most once, and a new selection stored during the call is kept.
                ActionCallback actionCallback = mapFragment.pendingSelection;
                mapFragment.pendingSelection = null;
                if (actionCallback != null) {
                    actionCallback.invoke(obj, (String) obj2);
                }
                return C3.l_2.a;
        }
    }
}
