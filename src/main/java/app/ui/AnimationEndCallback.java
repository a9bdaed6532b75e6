/*
 * Adapts animator end events to a UiAction: each end reported through the two-argument end
 * callback runs the stored action once.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndCallback extends AnimatorListenerAdapter {
    public final UiAction callback;

    public AnimationEndCallback(UiAction callback) {
        this.callback = callback;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation, boolean isReverse) {
        this.callback.call();
    }
}
