package app.api;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelFlagListener implements DialogInterface.OnCancelListener {
    public final AtomicBoolean cancelled;

    public CancelFlagListener(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.cancelled.set(true);
    }
}
