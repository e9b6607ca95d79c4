/*
 * Implements all five TransitionListener callbacks as empty methods. A subclass overrides only the
 * events it reacts to, and the other callbacks do nothing when the transition runs.
 */
package dssl.client.common.listeners;

import androidx.annotation.NonNull;
import androidx.transition.Transition;

/**
 * A {@link Transition.TransitionListener} with empty bodies, so subclasses override only what they
 * need.
 */
public class SimpleTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(@NonNull Transition transition) {}

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {}

    @Override
    public void onTransitionCancel(@NonNull Transition transition) {}

    @Override
    public void onTransitionPause(@NonNull Transition transition) {}

    @Override
    public void onTransitionResume(@NonNull Transition transition) {}
}
