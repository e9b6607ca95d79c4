/*
 * Delivers events by reflection to objects registered on a window, then passes each sent event up
 * to the parent window. subscribe scans an object's public methods: @Produce methods make it a
 * producer, and @Subscribe methods make it a subscriber, which at once gets the events of the
 * window's other producers through a one-off dispatcher. send and those dispatchers both end in
 * deliver. deliver picks handlers by parameter type, tag and an optional @EventFilter method, and
 * runs each one inline, or posts it to the main looper when it is marked @UiThread and called off
 * the main thread. Any thread may call in, so both lists are shared across threads.
 */
package dssl.client.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.EventFilter;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import timber.log.Timber;

/**
 * One channel of the event bus. Objects subscribe with {@link Subscribe} handlers and
 * {@link Produce} producers. An event sent here reaches this window's handlers, then the parent
 * window's, so a per-key window also serves the subscribers of its whole kind.
 */
public class Subscription {
    /**
     * Null for a root window; otherwise each send here is repeated on the parent after local
     * delivery.
     */
    private final Subscription parent;
    /**
     * Copy-on-write lists let send and subscribe iterate a snapshot, so a handler that subscribes
     * or unsubscribes during delivery does not break the loop.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final List<Object> producers = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    Subscription(Subscription parent) {
        this.parent = parent;
    }

    /**
     * Registers the object's producers, then its handlers. Each producer of this window is then
     * asked for its events, which reach the new subscriber alone, tagged Produced.
     */
    public void subscribe(final Object subscriber) {
        if (subscriber == null) return;
        boolean hasHandlers = false;
        for (Method m : subscriber.getClass().getMethods()) {
            // An object with several @Produce methods is still stored once, and it is kept as a
            // producer even if it has no handlers.
            if (m.isAnnotationPresent(Produce.class) && !producers.contains(subscriber)) producers.add(subscriber);
            if (m.isAnnotationPresent(Subscribe.class)) hasHandlers = true;
        }
        // Returning here means a second subscribe of the same object does not replay the producers
        // to it again.
        if (!hasHandlers || subscribers.contains(subscriber)) return;
        subscribers.add(subscriber);
        for (Object producer : producers) {
            // An object that both produces and subscribes never receives its own produced events.
            if (producer == subscriber) continue;
            for (Method m : producer.getClass().getMethods()) {
                if (!m.isAnnotationPresent(Produce.class)) continue;
                EventDispatcher dispatcher = new EventDispatcher() {
                    @Override
                    public Object params() {
                        return null;
                    }

                    @Override
                    public void dispatch(Object event) {
                        deliver(subscriber, event, Subscribe.Tags.Produced);
                    }
                };
                try {
                    // A producer takes the dispatcher, or nothing and sends its events itself. Its
                    // class may be private or anonymous, so the method is made accessible.
                    m.setAccessible(true);
                    // A producer's non-null return value is delivered as well, so it may either
                    // return one event or push several through the dispatcher; a void method
                    // yields null and adds nothing.
                    Object result = m.getParameterTypes().length == 1
                            ? m.invoke(producer, dispatcher) : m.invoke(producer);
                    if (result != null) dispatcher.dispatch(result);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failing producer is only logged, and the loop goes on to the next producer
                    // method.
                    Timber.e(e, "producer failed");
                }
            }
        }
    }

    public void unsubscribe(Object subscriber) {
        if (subscriber == null) return;
        subscribers.remove(subscriber);
        producers.remove(subscriber);
    }

    /**
     * Delivery goes to this window's subscribers in registration order, then climbs parent by
     * parent until a root; an object subscribed on both a key window and its kind window gets the
     * event twice.
     */
    public void send(Object event, Subscribe.Tags tag) {
        for (Object subscriber : subscribers) {
            deliver(subscriber, event, tag);
        }
        if (parent != null) parent.send(event, tag);
    }

    private static void deliver(final Object subscriber, final Object event, Subscribe.Tags tag) {
        // Null events are dropped here, for both send and producers.
        if (event == null) return;
        for (final Method m : subscriber.getClass().getMethods()) {
            Subscribe s = m.getAnnotation(Subscribe.class);
            // Matching uses isInstance, so a handler taking a supertype also gets its subtypes;
            // one taking Object gets every event.
            if (s == null || m.getParameterTypes().length != 1
                    || !m.getParameterTypes()[0].isInstance(event)) continue;
            // An empty tag list accepts every tag; otherwise the sent tag must be listed.
            if (s.tagged().length > 0 && !Arrays.asList(s.tagged()).contains(tag)) continue;
            if (!s.filter().isEmpty() && !passes(subscriber, s.filter(), event)) continue;
            m.setAccessible(true);
            Runnable call = () -> {
                try {
                    m.invoke(subscriber, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // An exception thrown by a handler arrives wrapped in
                    // InvocationTargetException; it is logged, and the remaining handlers still
                    // run.
                    Timber.e(e, "handler %s failed", m.getName());
                }
            };
            // Handlers not posted run on the caller's thread before send returns; posted ones run
            // later, after send has returned.
            if (m.isAnnotationPresent(UiThread.class) && Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(call);
            } else {
                call.run();
            }
        }
    }

    private static boolean passes(Object subscriber, String filterName, Object event) {
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(filterName) && m.isAnnotationPresent(EventFilter.class)
                        && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.setAccessible(true);
                        // Only a Boolean.TRUE result passes; false, null or any other value
                        // rejects the event.
                        return Boolean.TRUE.equals(m.invoke(subscriber, event));
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Timber.e(e, "filter %s failed", filterName);
                        return false;
                    }
                }
            }
        }
        // A filter name that matches no method lets the event through.
        return true;
    }
}
