/*
 * A button of the favourite dialog (DialogClickListener kind 1). Kind 0 opens the favourite: its
 * live stream in the viewer, else its stream details. Kind 1 switches the favourite's stream
 * alerts.
 */
package app.stream;

import android.content.DialogInterface;

import app.api.Favorite;

public final class FavoriteActionListener implements DialogInterface.OnClickListener {
    public final MapFragment fragment;
    public final Favorite favorite;
    public final int kind;

    public FavoriteActionListener(MapFragment fragment, Favorite favorite, int kind) {
        this.fragment = fragment;
        this.favorite = favorite;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.kind == 0) {
            this.fragment.openFavorite(this.favorite);
        } else {
            this.fragment.handleNotificationToggle(this.favorite);
        }
    }
}
