/*
 * Coroutine body that first hides the fragment's preview placeholder. Only if the surface listener
 * has left restartPending true and liveTexture exists does it start the encoder's preview on that
 * texture, select a camera, mark previewActive and ask the fragment to try starting the stream.
 * Otherwise it just clears previewActive.
 */
package app.stream;

import android.util.Log;
import android.view.TextureView;
import android.view.View;

import app.rtmp.RtmpStreamPublisher;

import java.util.List;

public final class IdlePreviewCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;
    public final RtmpStreamPublisher $encoder;

    public IdlePreviewCoroutine(StreamFragment streamFragment, RtmpStreamPublisher encoder, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
        this.$encoder = encoder;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new IdlePreviewCoroutine(this.this$0, this.$encoder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((IdlePreviewCoroutine)create((kotlinx.coroutines.CoroutineScope)obj, (kotlin.coroutines.Continuation)obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean restart;
        kotlin.ResultKt.throwOnFailure(obj);
        View view = this.this$0.previewView;
        if (view != null) {
            // 8 is View.GONE.
            view.setVisibility(8);
        }
        TextureView texture = this.this$0.liveTexture;
        restart = this.this$0.restartPending;
        if (restart && texture != null) {
            RtmpStreamPublisher enc = this.$encoder;
            enc.startPreview(texture);
            // Picks the cameraIds entry at zoomIndex through CollectionsKt.getOrNull; when that yields null,
            // selectCamera is not called.
            String it = (String)kotlin.collections.CollectionsKt.getOrNull((List)this.this$0.cameraIds, this.this$0.zoomIndex);
            if (it != null) {
                enc.selectCamera(it);
            }
            // previewActive is already true by the time tryStartStream runs.
            this.this$0.previewActive = true;
            this.this$0.tryStartStream();
            Log.d("StreamFragment", "✅ RootEncoder idle preview started");
        } else {
            this.this$0.previewActive = false;
        }
        return kotlin.Unit.INSTANCE;
    }
}
