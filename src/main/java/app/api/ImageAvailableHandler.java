/*
 * Throttles camera frames and hands at most one JPEG at a time to FrameUploader. Frames that
 * arrive within stallTimeoutMs of the last accepted one are drained and dropped. An accepted frame
 * is uploaded only if the owner's closing flag can be switched from false to true, and this
 * handler resets the flag only on failure paths.
 */
package app.api;


public final class ImageAvailableHandler implements android.media.ImageReader.OnImageAvailableListener {
    public final SimpleCameraStreamer owner;

    public ImageAvailableHandler(SimpleCameraStreamer owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageAvailable(android.media.ImageReader reader) {
        long now = System.currentTimeMillis();
        // Acquiring and closing the latest image keeps the reader's queue from filling while
        // frames are skipped.
        if (now - owner.lastFrameTime < owner.stallTimeoutMs) {
            android.media.Image image = reader.acquireLatestImage();
            if (image != null) {
                image.close();
            }
            return;
        }
        // The timestamp is updated before the busy check, so a frame dropped below still starts a
        // new interval.
        owner.lastFrameTime = now;

        android.media.Image image = reader.acquireLatestImage();
        if (image != null) {
            image.getWidth();
            image.getHeight();

            // The flag works as an in-flight marker. After a successful launch it stays set, so
            // later frames skip this block until the flag is cleared.
            if (owner.closing.compareAndSet(false, true)) {
                try {
                    image.getFormat();
                    image.getWidth();
                    image.getHeight();

                    byte[] bytes = SimpleCameraStreamer.extractJpegBytes(image);
                    if (bytes == null) {
                        android.util.Log.e("SimpleCameraStreamer", "❌ Could not read JPEG bytes from image");
                        owner.closing.set(false);
                    } else if (bytes.length == 0) {
                        android.util.Log.w("SimpleCameraStreamer", "⚠️ JPEG byte array is empty");
                        owner.closing.set(false);
                    } else {
                        // Each upload gets a sequential id from startedCount.
                        final int memberId = owner.startedCount.getAndIncrement();

                        kotlinx.coroutines.BuildersKt.launch(
                            owner.coroutineScope,
                            kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                            new FrameUploader(owner, bytes, memberId, null)
                        );
                    }
                } catch (Exception e) {
                    android.util.Log.e("SimpleCameraStreamer", "❌ Error processing image", e);
                    owner.closing.set(false);
                }
            }
            // Runs whether the frame was processed or skipped, returning the image buffer to the
            // reader.
            image.close();
        } else {
            android.util.Log.w("SimpleCameraStreamer", "⚠️ Image is null!");
        }
    }
}
