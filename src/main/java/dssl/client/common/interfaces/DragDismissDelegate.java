package dssl.client.common.interfaces;

/**
 * Decides whether a drag-to-dismiss may start and hears its progress and outcome.
 */
public interface DragDismissDelegate {
    boolean shouldStartDismiss();

    void onDismissStarted();

    void onDismissProgress(float progress);

    void onDismissCanceled();

    void onDismissCompleted();
}
