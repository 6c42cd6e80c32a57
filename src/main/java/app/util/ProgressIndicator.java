/*
 * Starts an endless, constant-speed rotation on the view and clears it on stop. The running flag
 * keeps a repeated start from restarting the animation, and show and hide are only aliases.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Spins a view (a sync icon) about its centre while work is running. A null view is accepted, and
 * then nothing happens.
 */
public class ProgressIndicator {

    private final View view;
    private boolean running;

    public ProgressIndicator(View view) {
        this.view = view;
    }

    public void start() {
        if (view == null || running) return;
        running = true;
        // Pivots of 0.5 relative to the view itself put the axis at its centre; one full turn
        // takes 1000 ms and repeats forever at even speed.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotation);
    }

    public void stop() {
        if (view == null) return;
        // Reset on every stop so the next start builds a fresh animation.
        running = false;
        view.clearAnimation();
    }

    public void show() {
        start();
    }

    public void hide() {
        stop();
    }
}
