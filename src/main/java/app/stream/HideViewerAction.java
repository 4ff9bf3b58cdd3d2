/*
 * Suspendable action bound to one StreamFragment that hides the video frame, restarts the camera
 * preview when allowed and refreshes the controls of the fragment's view. Like the other actions,
 * create and invoke build a fresh instance for each continuation.
 */
package app.stream;

import android.view.View;

public final class HideViewerAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final StreamFragment this$0;

    public HideViewerAction(StreamFragment this$0, kotlin.coroutines.Continuation $completion) {
        super(2, $completion);
        this.this$0 = this$0;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation $completion) {
        return new HideViewerAction(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((HideViewerAction) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        kotlin.ResultKt.throwOnFailure($result);
        View videoFrame = this.this$0.previewView;
        if (videoFrame != null) {
            // GONE hides the frame and also removes it from layout.
            videoFrame.setVisibility(8);
        }
        if (this.this$0.isResumed() && this.this$0.hasCameraPermission()) {
            this.this$0.startPreview();
        }
        View view = this.this$0.getView();
        kotlin.Unit unit;
        if (view != null) {
            StreamFragment.refreshControls(view);
            unit = kotlin.Unit.INSTANCE;
        } else {
            unit = null;
        }
        // Returns null instead of Unit when the fragment has no view and the refresh was skipped.
        return unit;
    }
}
