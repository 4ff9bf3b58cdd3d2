/*
 * Runs one of several no-argument actions chosen by the kind fixed at construction, and casts the
 * stored target to the type that kind expects. Kinds 0 and 1 act on app screens and return the
 * shared Unit.INSTANCE object. Kinds 2 through 8, and every other value, pass the target to a static
 * method on a streaming library class and return that method's result. A target whose type does
 * not match its kind throws ClassCastException when invoke() runs.
 */
package app.api;

import app.stream.StreamFragment;
import app.stream.StreamStartCoroutineKt;
import com.pedro.common.BitrateManager;
import com.pedro.library.generic.GenericCamera1;
import com.pedro.library.generic.GenericCamera2;
import com.pedro.library.generic.GenericDisplay;
import com.pedro.library.generic.GenericFromFile;
import com.pedro.library.generic.GenericOnlyAudio;
import com.pedro.library.generic.GenericStream;
import com.pedro.library.view.GlStreamInterface;
import com.solvorio.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DispatchAction implements Function0<Object> {
    public final int kind;
    public final Object target;

    public DispatchAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;

        switch (this.kind) {
            case 0: {
                int defaultFlag = MainActivity.DEFAULT_FLAG;
                ((MainActivity)this.target).alignTopStreamButton();
                return result;
            }
            case 1: {
                StreamFragment fragment = (StreamFragment)this.target;
                // Skip if already connecting or live
                if (fragment.connecting || fragment.isLive) {
                    return result;
                }
                // The connecting flag is set before the StreamStartCoroutine is passed to BuildersKt.launch
                // with the fragment's uiScope (it updates views). A second call that arrives before that work clears
                // the flag therefore returns early and starts nothing.
                fragment.connecting = true;

                kotlin.jvm.functions.Function2 coroutine = (scope, cont) -> StreamStartCoroutineKt.startStreamCoroutine(fragment, (kotlin.coroutines.Continuation) cont);
                kotlinx.coroutines.BuildersKt.launch(fragment.uiScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, coroutine);
                return result;
            }
            case 2:
                return BitrateManager.a((BitrateManager)this.target);
            case 3:
                return GenericCamera1.e((GenericCamera1)this.target);
            case 4:
                return GenericCamera2.e((GenericCamera2)this.target);
            case 5:
                return GenericDisplay.d((GenericDisplay)this.target);
            case 6:
                return GenericFromFile.m((GenericFromFile)this.target);
            case 7:
                return GenericOnlyAudio.c((GenericOnlyAudio)this.target);
            case 8:
                return GenericStream.h((GenericStream)this.target);
            default:
                return GlStreamInterface.e((GlStreamInterface)this.target);
        }
    }
}
