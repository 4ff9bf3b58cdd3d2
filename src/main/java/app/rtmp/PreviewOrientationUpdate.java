/*
 * Coroutine body that prepares the publisher's preview for a given stream config. It yields false
 * and changes nothing while the publisher is active. If the config, audio preparation, stall
 * timeout, orientation and portrait state all match what was last applied, it only passes force to
 * setMicMuted and yields true. Otherwise it stops any running preview and returns the result of
 * configureEncoders.
 */
package app.rtmp;

import app.api.StreamConfig;

import kotlinx.coroutines.CoroutineScope;

import com.pedro.encoder.input.video.CameraHelper;

public final class PreviewOrientationUpdate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final RtmpStreamPublisher controller;
    public final StreamConfig config;
    public final boolean force;

    public PreviewOrientationUpdate(RtmpStreamPublisher varController, StreamConfig varConfig, boolean varForce
            , kotlin.coroutines.Continuation varCompletion) {
        super(2, varCompletion);
        controller = varController;
        config = varConfig;
        force = varForce;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new PreviewOrientationUpdate(controller, config, force, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Builds a fresh instance bound to the given continuation and runs it with Unit.INSTANCE as its
        // input.
        return ((PreviewOrientationUpdate) create((CoroutineScope) coroutineScope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        RtmpStreamPublisher publisher = controller;
        if (publisher.isActive) {
            return Boolean.FALSE;
        }
        boolean portrait = CameraHelper.isPortrait(publisher.context);
        StreamConfig config = this.config;
        // Portrait maps to 90 and landscape to 0, so a portrait device matches only when
        // activeOrientation is 90.
        int orientation = portrait ? 90 : 0;
        StreamConfig activeQuality = publisher.activeQuality;
        boolean force = this.force;
        // Nothing changed since the last configuration: only refresh the microphone state.
        if (activeQuality == config &&
                publisher.audioPrepared &&
                publisher.stallTimeoutMs == config.stallTimeoutMs &&
                publisher.activeOrientation == orientation &&
                kotlin.jvm.internal.Intrinsics.areEqual(publisher.activeRotated, portrait)) {
            publisher.setMicMuted(force);
            return Boolean.TRUE;
        }
        // Stopping first means configureEncoders never runs while a preview is live.
        if (publisher.stream.isOnPreview()) {
            publisher.stopPreview();
        }
        return RtmpStreamPublisher.configureEncoders(publisher, config, force, portrait);
    }
}
