/*
 * Dialog button handler whose action is picked by kind, with target cast to the type that kind
 * expects. Kind 0 sets a shared flag. Kind 1 runs the action paired with the tapped list item.
 * Kind 2 starts account deletion for a ProfileFragment. Any other kind opens this app's system
 * settings page.
 */
package app.api;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.stream.DeleteAccountTask;
import app.stream.ProfileFragment;
import app.stream.StreamFragment;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ((AtomicBoolean) this.target).set(true);
                break;
            case 1:
                ((Function0) ((Pair) ((ArrayList) this.target).get(which)).getSecond()).invoke();
                break;
            case 2:
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                BuildersKt.launch(profileFragment.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteAccountTask(profileFragment));
                break;
            default:
                StreamFragment streamFragment = (StreamFragment) this.target;
                Uri fromParts = Uri.fromParts("package", streamFragment.requireContext().getPackageName(), null);
                streamFragment.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", fromParts));
                break;
        }
    }
}
