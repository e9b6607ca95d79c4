package dssl.client.network;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import dssl.client.network.request.Request;
import dssl.client.network.request.RequestGroup;
import dssl.client.restful.Server;

/**
 * Runs the requests on background threads: each queue name has one thread, so the requests of a
 * queue run one after another; requests without a queue run on a shared pool. Start delays wait on
 * a timer, not on a worker thread.
 */
public class Connection {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(daemon("request"));
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(daemon("request-timer"));
    private static final Map<String, ExecutorService> QUEUES = new ConcurrentHashMap<>();
    private static final Set<Request> ACTIVE = ConcurrentHashMap.newKeySet();

    public static Request makeBackgroundRequest(String name) {
        return new Request(name, null);
    }

    public static RequestGroup makeRequestGroup(String name) {
        return new RequestGroup(name);
    }

    public void cancelServerRequests(Server server) {
        for (Request request : ACTIVE) {
            if (request.server == server)
                request.cancel();
        }
    }

    public void cancelAllRequests() {
        for (Request request : ACTIVE)
            request.cancel();
    }

    /**
     * Starts a request after its start delay, on its queue.
     */
    public static void schedule(Request request) {
        ACTIVE.add(request);
        Runnable run = request::run;
        String queue = request.getQueueName();
        ExecutorService executor = queue == null ? POOL
                : QUEUES.computeIfAbsent(queue, q -> Executors.newSingleThreadExecutor(daemon("queue-" + q)));
        delay(request.getStartDelay(), () -> executor.execute(run));
    }

    /**
     * Called by a request when it is over.
     */
    public static void forget(Request request) {
        ACTIVE.remove(request);
    }

    public static void background(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void delay(long millis, Runnable runnable) {
        if (millis > 0)
            TIMER.schedule(() -> POOL.execute(runnable), millis, TimeUnit.MILLISECONDS);
        else
            POOL.execute(runnable);
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
