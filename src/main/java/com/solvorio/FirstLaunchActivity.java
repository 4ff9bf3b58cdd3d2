/*
 * Shows a splash layout with a short pulse on its image, then opens MainActivity after three
 * seconds and finishes itself, unless the splash is destroyed first.
 */
package com.solvorio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public final class FirstLaunchActivity extends AppCompatActivity {
    /** Posts the delayed start of MainActivity; onDestroy drops it when the splash goes first. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_launch);

        ImageView image = findViewById(R.id.image_first_launch);
        if (image != null) {
            // Any animation already running on the view is stopped before the start values are
            // set, so the pulse always begins at 0.95 scale and 0.92 alpha.
            image.animate().cancel();
            image.setScaleX(0.95f);
            image.setScaleY(0.95f);
            image.setAlpha(0.92f);
            // The image grows to 1.04 over 700 ms, then the end action settles it back to 1 over
            // another 700 ms. That is about 1.4 s in all, inside the 3 s delay.
            image.animate()
                    .scaleX(1.04f)
                    .scaleY(1.04f)
                    .alpha(1f)
                    .setDuration(700)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(() -> image.animate().scaleX(1f).scaleY(1f).alpha(1f)
                            .setDuration(700)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start())
                    .start();
        }
        // This is posted even when the image is missing. Calling finish() after startActivity
        // keeps this screen out of the back stack.
        handler.postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 3000L);
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
