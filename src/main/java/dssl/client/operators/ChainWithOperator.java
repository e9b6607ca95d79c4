/*
 * Lifts a Maybe so that, after the upstream succeeds, the next source is subscribed and its
 * outcome replaces the upstream's value. One SequentialDisposable goes to the downstream and holds
 * first the upstream's subscription, then the next source's, so disposing the downstream reaches
 * whichever stage is running.
 */
package dssl.client.operators;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOperator;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.SequentialDisposable;

/**
 * Runs the next source once the upstream succeeds and gives its result instead: upstream.lift(
 * new ChainWithOperator<>(next)) is upstream.flatMap(ignored -> next). An upstream that completes
 * empty completes, and errors of either are passed on.
 */
public class ChainWithOperator<R, T> implements MaybeOperator<R, T> {
    /**
     * Subscribed anew for each subscriber whose upstream succeeds.
     */
    private final MaybeSource<R> next;

    public ChainWithOperator(MaybeSource<R> next) {
        this.next = next;
    }

    @Override
    public MaybeObserver<? super T> apply(final MaybeObserver<? super R> downstream) {
        // Created per subscriber, so separate subscriptions do not share disposal.
        final SequentialDisposable disposable = new SequentialDisposable();
        return new MaybeObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.replace(d);
                // The downstream gets the container, not d, so its handle stays valid after the
                // switch to the next source.
                downstream.onSubscribe(disposable);
            }

            @Override
            public void onSuccess(T value) {
                // The upstream value is dropped; only the next source's signal reaches the
                // downstream.
                next.subscribe(new MaybeObserver<R>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Takes the upstream's place in the container; the downstream already
                        // holds the container, so it is not given onSubscribe again.
                        disposable.replace(d);
                    }

                    @Override
                    public void onSuccess(R result) {
                        downstream.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        downstream.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        downstream.onComplete();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                downstream.onError(e);
            }

            @Override
            public void onComplete() {
                // Empty upstream: the next source is never subscribed.
                downstream.onComplete();
            }
        };
    }
}
