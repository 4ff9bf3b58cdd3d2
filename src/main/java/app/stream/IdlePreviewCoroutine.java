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

public final class IdlePreviewCoroutine extends I3.j_2 implements R3.p {
    public final StreamFragment this$0;
    public final RtmpStreamPublisher $encoder;

    public IdlePreviewCoroutine(StreamFragment streamFragment, RtmpStreamPublisher encoder, G3.d_2 continuation) {
        super(2, continuation);
        this.this$0 = streamFragment;
        this.$encoder = encoder;
    }

    @Override
    public final G3.d_2 create(Object obj, G3.d_2 continuation) {
        return new IdlePreviewCoroutine(this.this$0, this.$encoder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((IdlePreviewCoroutine)create((a4.z_2)obj, (G3.d_2)obj2)).invokeSuspend(C3.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean restart;
        H3.a_2 suspended = H3.a_2.COROUTINE_SUSPENDED;
        u4.d_2.G(obj);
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
            // Picks the cameraIds entry at zoomIndex through D3.k_2.W; when that yields null,
            // selectCamera is not called.
            String it = (String)D3.k_2.W(this.this$0.zoomIndex, (List)this.this$0.cameraIds);
            if (it != null) {
                enc.selectCamera(it);
            }
            // previewActive is already true by the time tryStartStream runs.
            this.this$0.previewActive = true;
            this.this$0.tryStartStream();
            I3.g_2.a(Log.d("StreamFragment", "✅ RootEncoder idle preview started"));
        } else {
            this.this$0.previewActive = false;
        }
        return C3.l_2.a;
    }
}
