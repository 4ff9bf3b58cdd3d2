/*
 * Carries the suspended state of saveViewerPin for ProfileFragment: on resume, invokeSuspend
 * stores the result, sets the top bit of label and calls saveViewerPin again with this object and
 * null arguments.
 */
package app.stream;

public final class SaveViewerPinContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String host;
    public String path;
    public String token;
    public String url;
    public Object result;
    public int label;
    public final ProfileFragment fragment;

    public SaveViewerPinContinuation(ProfileFragment profileFragment, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.fragment = profileFragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ProfileFragment.saveViewerPin(this.fragment, null, null, this);
    }
}
