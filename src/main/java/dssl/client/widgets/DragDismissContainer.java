/*
 * Lets a child's draggable view be pulled down to dismiss it. A gesture becomes a drag when it
 * first moves down past the touch slop. A gesture that a child handles is taken from it in
 * onInterceptTouchEvent. A gesture that no child takes is started in onTouchEvent. Moves set the
 * view's y and the progress, and the progress updates the faded views and notifies child and
 * delegate. On release, complete either runs the complete animation or reports directly to the
 * delegate, and restore animates the view back and reports a cancel. The dragging flag decides
 * which path each event takes.
 */
package dssl.client.widgets;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.List;

import dssl.client.common.interfaces.DragDismissChild;
import dssl.client.common.interfaces.DragDismissDelegate;
import dssl.client.common.listeners.SimpleAnimatorListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.jvm.functions.Function4;

/**
 * Lets its child's draggable view be pulled down to dismiss it. While dragging, the view follows
 * the finger, the child's static views and the animated container fade, and the child and the
 * delegate hear the progress (0 at rest, 1 at the container's height). Released past a quarter of
 * the height the dismiss completes (through the complete animation, if one is set); otherwise the
 * view springs back and the dismiss is cancelled.
 */
public class DragDismissContainer extends FrameLayout {

    /**
     * With a 1000 px tall container, the finger must be released more than 250 px below where it
     * went down.
     */
    private static final float COMPLETE_PROGRESS = 0.25f;
    private static final long RESTORE_DURATION = 200;

    private DragDismissChild child;
    private DragDismissDelegate delegate;
    private ViewGroup animatedContainer;
    private Function4<View, ViewGroup, Float, Integer, Observable<Float>> completeAnimation;

    /**
     * The system's distance a finger may move before the gesture counts as a drag, so taps and
     * small jitters never start a dismiss.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The view's y when the drag began; moves offset from it and restore returns to it.
     */
    private float startViewY;
    private boolean dragging = false;
    private float progress = 0f;

    public DragDismissContainer(Context context) {
        this(context, null);
    }

    public DragDismissContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragDismissChild(@Nullable DragDismissChild child) {
        this.child = child;
    }

    public void setDragDismissDelegate(@Nullable DragDismissDelegate delegate) {
        this.delegate = delegate;
    }

    public void setAnimatedContainer(ViewGroup animatedContainer) {
        this.animatedContainer = animatedContainer;
    }

    public void setCompleteAnimation(Function4<View, ViewGroup, Float, Integer, Observable<Float>> completeAnimation) {
        this.completeAnimation = completeAnimation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A new gesture always starts undragged, even if the last one ended without an up
                // or cancel.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isDismissMove(ev)) {
                    startDismiss();
                    // Returning true takes the rest of the gesture from the child, which gets a
                    // cancel, and sends the following events to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        // After a drag has started, intercepting keeps every later event away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // No child took the gesture: the drag starts here as it would in onInterceptTouchEvent.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                // No child wanted the down, so this view keeps the gesture only if a dismiss could
                // begin; otherwise the later moves go elsewhere.
                return canStart();
            }
            // Moves that do not yet qualify are still consumed so the stream keeps coming; other
            // actions are declined. A qualifying move falls through to the move case below.
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !isDismissMove(ev))
                return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
            startDismiss();
        }
        View view = child.getDraggableView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts, so dragging above the start leaves the view in
                // place and the progress at 0. dy is measured from the down point, so the slop
                // distance is included.
                float dy = Math.max(0f, ev.getY() - downY);
                view.setY(startViewY + dy);
                // For example, 300 px of travel in a 1000 px container gives a progress of 0.3.
                setProgress(getHeight() > 0 ? dy / getHeight() : 0f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel always springs back, even past the threshold; only a real release can
                // complete the dismiss.
                if (progress >= COMPLETE_PROGRESS && ev.getActionMasked() == MotionEvent.ACTION_UP)
                    complete(view);
                else
                    restore(view);
                return true;
            default:
                return true;
        }
    }

    /** One finger moved down past the touch slop, more down than sideways, and the delegate agrees. */
    private boolean isDismissMove(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = Math.abs(ev.getX() - downX);
        // A drag must be straight down rather than sideways, so for example dy = 20 with dx = 25
        // does not qualify, and a second finger never starts one.
        return ev.getPointerCount() == 1 && dy > touchSlop && dy > dx && canStart();
    }

    private boolean canStart() {
        return child != null && delegate != null && child.getDraggableView() != null
                && delegate.shouldStartDismiss();
    }

    private void startDismiss() {
        dragging = true;
        // The delegate hears of the start only after the gesture qualifies and the start position
        // is saved.
        startViewY = child.getDraggableView().getY();
        delegate.onDismissStarted();
    }

    private void setProgress(float progress) {
        this.progress = progress;
        // Fades twice as fast as the drag, so the faded views are fully transparent at half the
        // height. At a progress of 0.3 the alpha is 0.4, and the background alpha is 102 of 255.
        float alpha = Math.max(0f, 1f - progress * 2);
        List<View> statics = child.getStaticViewGroup();
        if (statics != null)
            for (View v : statics)
                v.setAlpha(alpha);
        if (animatedContainer != null && animatedContainer.getBackground() != null)
            animatedContainer.getBackground().setAlpha((int) (255 * alpha));
        child.onDismissProgressChanged(progress);
        if (delegate != null)
            delegate.onDismissProgress(progress);
    }

    private void complete(View view) {
        // The delegate is captured at release, so the completion goes to it even if another one is
        // set while the animation runs.
        DragDismissDelegate d = delegate;
        if (completeAnimation != null) {
            // The animation gets the view, this container, the release progress and the height.
            // Its values are ignored, and both its end and an error finish the dismiss.
            completeAnimation.invoke(view, this, progress, getHeight())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(p -> {}, e -> finish(d), () -> finish(d));
        } else {
            finish(d);
        }
    }

    private void finish(DragDismissDelegate d) {
        // The progress is reset without calling setProgress, so the faded views stay as they were
        // when the dismiss completed.
        progress = 0f;
        if (d != null)
            d.onDismissCompleted();
    }

    private void restore(View view) {
        // Other code may use the view's shared animator later, so the listener is removed once the
        // spring-back ends.
        view.animate().y(startViewY).setDuration(RESTORE_DURATION).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
            }
        }).start();
        // setProgress(0) restores full opacity and sends a progress of 0 to the child and the
        // delegate before the delegate hears of the cancel.
        if (child != null)
            setProgress(0f);
        if (delegate != null)
            delegate.onDismissCanceled();
    }
}
