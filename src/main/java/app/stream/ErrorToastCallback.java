/*
 * Receives a Boolean success flag and an optional second value from map viewer operations, with
 * kind choosing the reaction.
 */
package app.stream;

import android.widget.Toast;

import com.solvorio.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ErrorToastCallback implements Function2<Boolean, String, Unit> {
    public final int kind;
    public final MapFragment owner;

    public ErrorToastCallback(MapFragment mapFragment, int i) {
        this.kind = i;
        this.owner = mapFragment;
    }

    @Override
    public final Unit invoke(Boolean obj, String obj2) {
        int i = this.kind;
        MapFragment mapFragment = this.owner;
        switch (i) {
            case 0:
                if (!((Boolean) obj).booleanValue()) {
                    Toast.makeText(mapFragment.requireContext(), R.string.map_error, 0).show();
                }
                return Unit.INSTANCE;
            case 1:
                // Kind 1 also checks isAdded, because requireContext throws when the fragment is
                // no longer attached.
                if (!((Boolean) obj).booleanValue() && mapFragment.isAdded()) {
                    Toast.makeText(mapFragment.requireContext(), R.string.map_error, 0).show();
                }
                return Unit.INSTANCE;
            default:
                ((Boolean) obj).booleanValue();
                mapFragment.loadInProgress = false;
                mapFragment.pendingStreamToken = null;
                // The pending selection is read and cleared before it is invoked, so it runs at
                // most once, and a new selection stored during the call is kept.
                Function2 actionCallback = mapFragment.pendingStreamCallback;
                mapFragment.pendingStreamCallback = null;
                if (actionCallback != null) {
                    actionCallback.invoke(obj, (String) obj2);
                }
                return Unit.INSTANCE;
        }
    }
}
