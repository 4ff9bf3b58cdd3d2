/*
 * Keeps a StreamFragment's RtmpStreamPublisher in step with the lifecycle of its TextureView
 * surface. When the surface becomes available it sets restartPending. While not live it then
 * starts a fresh preview; while live and resumed it clears surfaceDestroyed and resumes the
 * existing preview. When the surface is destroyed it clears restartPending, flags surfaceDestroyed
 * and stops the preview. IdlePreviewCoroutine checks restartPending before it restarts the
 * preview.
 */
package app.stream;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.rtmp.RtmpStreamPublisher;

public final class PreviewSurfaceListener implements android.view.TextureView.SurfaceTextureListener {
    public final StreamFragment this$0;

    public PreviewSurfaceListener(StreamFragment streamFragment) {
        this.this$0 = streamFragment;
    }

    @Override // android.view.TextureView$SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        this.this$0.restartPending = true;
        RtmpStreamPublisher enc = this.this$0.publisher;
        // Preview resolution follows the surface size, and zero or negative sizes are ignored.
        if (enc != null && width > 0 && height > 0) {
            enc.stream.getGlInterface().setPreviewResolution(width, height);
        }
        // A live stream whose surface becomes available while the fragment is not resumed gets no
        // preview restart here.
        if (this.this$0.isLive) {
            if (this.this$0.isResumed()) {
                RtmpStreamPublisher liveEnc = this.this$0.publisher;
                if (liveEnc != null) {
                    TextureView texture = this.this$0.liveTexture;
                    liveEnc.surfaceDestroyed = false;
                    if (liveEnc.previewEnabled) {
                        RtmpStreamPublisher.attachTextureView(liveEnc, texture);
                    }
                }
            }
        } else {
            this.this$0.startPreview();
        }
    }

    @Override // android.view.TextureView$SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        RtmpStreamPublisher enc;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        this.this$0.restartPending = false;
        enc = this.this$0.publisher;
        if (enc != null) {
            enc.surfaceDestroyed = true;
            enc.stopPreview();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override // android.view.TextureView$SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        RtmpStreamPublisher enc = this.this$0.publisher;
        if (enc != null && width > 0 && height > 0) {
            enc.stream.getGlInterface().setPreviewResolution(width, height);
        }
    }

    @Override // android.view.TextureView$SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
    }
}
