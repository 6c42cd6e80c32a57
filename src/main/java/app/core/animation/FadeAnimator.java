/*
 * Builds alpha animators with ease-in-out timing that fade a view fully in (0 to 1) or fully out
 * (1 to 0). They are returned unstarted with the default duration, and each starts from its fixed
 * alpha, not the view's current one.
 */
package app.core.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeAnimator {
    public static Animator fadeIn(View viewToFadeIn) {
        ValueAnimator anim = ObjectAnimator.ofFloat(viewToFadeIn, "alpha", 0.f, 1.f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    public static Animator fadeOut(View viewToFadeOut) {
        ValueAnimator anim = ObjectAnimator.ofFloat(viewToFadeOut, "alpha", 1.f, 0.f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }
}
