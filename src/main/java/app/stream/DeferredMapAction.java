/*
 * Deferred marker action posted to run later, with kind choosing between searching markers and
 * opening the viewer with the two stored strings.
 */
package app.stream;

public final class DeferredMapAction implements Runnable {
    public final int kind;
    public final String firstArg;
    public final MapFragment owner;
    public final String secondArg;

    public DeferredMapAction(MapFragment mapFragment, String str, String str2, int i) {
        this.kind = i;
        this.owner = mapFragment;
        this.firstArg = str;
        this.secondArg = str2;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.owner;
        switch (this.kind) {
            case 0:
                // Only kind 0 checks isAdded, since the runnable may run after the fragment has
                // detached; the default kind calls openViewer2 without that check.
                if (mapFragment.isAdded()) {
                    mapFragment.searchMarkers(this.firstArg, this.secondArg);
                    return;
                }
                return;
            default:
                mapFragment.openViewer2(this.firstArg, this.secondArg);
                return;
        }
    }
}
