/*
 * Click on one entry of the camera selector row: switches the live screen to that camera index
 * and closes the selector.
 */
package app.stream;

import android.view.View;

public final class CameraSelectorItemClickListener implements View.OnClickListener {
    public final StreamFragment fragment;
    public final int index;

    public CameraSelectorItemClickListener(StreamFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        fragment.setZoomIndex(index);
        fragment.hideCameraSelector(true);
    }
}
