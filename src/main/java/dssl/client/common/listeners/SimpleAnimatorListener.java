package dssl.client.common.listeners;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} with empty bodies, so subclasses override only what they
 * need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
