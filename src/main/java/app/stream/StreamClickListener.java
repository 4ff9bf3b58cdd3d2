/*
 * Handles clicks for several StreamFragment controls, with actionId choosing the behavior. 0
 * cycles cameras, 1 shows a help dialog, 2 to 4 set quality levels 0 to 2, 5 cycles quality for
 * premium users, 6 toggles the microphone, and any other id requests focus on the live preview.
 * Every quality change passes true as the second argument.
 */
package app.stream;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.pedro.encoder.input.sources.video.Camera2Source;
import com.pedro.encoder.input.sources.video.VideoSource;
import com.pedro.library.base.StreamBase;
import com.solvorio.R;

import app.auth.AuthManager;
import app.rtmp.RtmpStreamPublisher;

import java.util.List;

public final class StreamClickListener implements View.OnClickListener {
    public final int actionId;
    public final StreamFragment fragment;

    public StreamClickListener(StreamFragment streamFragment, int actionId) {
        this.actionId = actionId;
        this.fragment = streamFragment;
    }

    @Override
    public final void onClick(View view) {
        StreamFragment streamFragment = this.fragment;
        switch (this.actionId) {
            case 0:
                // With one camera or none there is nothing to switch to, so the click is ignored.
                if (((List) streamFragment.cameraIds).size() <= 1) {
                    break;
                } else {
                    streamFragment.dismissCameraHint();
                    streamFragment.hideCameraSelector(true);
                    // zoomIndex wraps modulo the camera count; with three cameras, index 2 goes
                    // back to 0.
                    streamFragment.setZoomIndex((streamFragment.zoomIndex + 1) % ((List) streamFragment.cameraIds).size());
                    break;
                }
            case 1:
                Context dialogContext = streamFragment.requireContext();
                new AlertDialog.Builder(dialogContext).setMessage(R.string.favorite_audience_help).setPositiveButton(android.R.string.ok, null).show();
                break;
            case 2:
                streamFragment.setQualityLevel(0, true);
                break;
            case 3:
                streamFragment.setQualityLevel(1, true);
                break;
            case 4:
                streamFragment.setQualityLevel(2, true);
                break;
            case 5:
                Context authContext = streamFragment.requireContext();
                if (new AuthManager(authContext).isPremium()) {
                    // Cycles 0, 1, 2 and back to 0; for non-premium users the click does nothing.
                    streamFragment.setQualityLevel((streamFragment.qualityLevel + 1) % 3, true);
                    break;
                }
                break;
            case 6:
                if (streamFragment.isAudioSourceReady()) {
                    boolean hasPermission = true;
                    boolean enableMic;
                    // The target state is the opposite of the current one. While live, the current
                    // state comes from the publisher, and with no publisher it counts as off, so
                    // the target is on.
                    if (streamFragment.isLive) {
                        RtmpStreamPublisher currentPublisher = streamFragment.publisher;
                        enableMic = !(currentPublisher != null ? currentPublisher.micEnabled : false);
                    } else {
                        enableMic = !streamFragment.isMicrophoneEnabled();
                    }
                    // Permission is checked only when turning the microphone on; a nonzero result
                    // for RECORD_AUDIO counts as missing, and turning the microphone off never
                    // needs permission.
                    if (enableMic && androidx.core.content.ContextCompat.checkSelfPermission(streamFragment.requireContext(), "android.permission.RECORD_AUDIO") != 0) {
                        hasPermission = false;
                    }
                    if (!hasPermission) {
                        String message = streamFragment.getString(R.string.stream_permission_microphone);
                        streamFragment.showPermissionDialog(message, new String[]{"android.permission.RECORD_AUDIO"});
                    } else if (streamFragment.isLive) {
                        RtmpStreamPublisher togglePublisher = streamFragment.publisher;
                        boolean micApplied = togglePublisher != null ? togglePublisher.trySetMicEnabled(enableMic) : false;
                        // If the publisher could not enable the microphone, the permission dialog
                        // is shown again.
                        if (enableMic && !micApplied) {
                            String retryMessage = streamFragment.getString(R.string.stream_permission_microphone);
                            streamFragment.showPermissionDialog(retryMessage, new String[]{"android.permission.RECORD_AUDIO"});
                        }
                        RtmpStreamPublisher statePublisher = streamFragment.publisher;
                        // The stored state follows the publisher's actual micEnabled rather than
                        // the requested value, so a failed toggle is not recorded as applied.
                        streamFragment.setMicrophoneEnabled(statePublisher != null ? statePublisher.micEnabled : false);
                    } else {
                        // Before going live, only the requested state is stored.
                        streamFragment.setMicrophoneEnabled(enableMic);
                    }
                }
                break;
            default:
                // Focus works only while live, with a preview texture and a Camera2Source. In
                // every other live case the click shows the wait message, and a click while not
                // live does nothing.
                if (streamFragment.isLive) {
                    TextureView textureView = streamFragment.liveTexture;
                    boolean focused = false;
                    if (textureView != null) {
                        RtmpStreamPublisher focusPublisher = streamFragment.publisher;
                        StreamBase stream = focusPublisher != null ? focusPublisher.stream : null;
                        VideoSource videoSource = stream != null ? stream.getVideoSource() : null;
                        Camera2Source camera2Source = videoSource instanceof Camera2Source ? (Camera2Source) videoSource : null;
                        if (camera2Source != null) {
                            // Focus on the centre of the preview.
                            MotionEvent event = MotionEvent.obtain(0L, 0L, 0, textureView.getWidth() / 2f, textureView.getHeight() / 2f, 0);
                            try {
                                kotlin.jvm.internal.Intrinsics.checkNotNull(event);
                                focused = camera2Source.tapToFocus(textureView, event);
                            } catch (Exception e) {
                                Log.w("StreamFragment", "Focus failed", e);
                            } finally {
                                // The event is recycled in finally, so it is returned to the pool
                                // even when tapToFocus throws.
                                event.recycle();
                            }
                        }
                    }
                    if (!focused) {
                        // 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(streamFragment.requireContext(), streamFragment.getString(R.string.tap_to_focus_wait), 0).show();
                        break;
                    } else {
                        Toast.makeText(streamFragment.requireContext(), streamFragment.getString(R.string.tap_to_focus_hint), 0).show();
                        break;
                    }
                }
                break;
        }
    }
}
