package dssl.client.network.request;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.handlers.ResponseHandler;
import dssl.client.restful.Server;

/**
 * One piece of background work, with its handlers. A plain Request (a background request) only
 * runs its handlers; HttpsRequest also sends an HTTP request to its server. get and post set the
 * call and start it at once, unless setManualExecuting was called: then execute (or the group the
 * request is in) starts it. Requests with the same queue name run one after another.
 */
public class Request {
    public boolean json_encode_parameters = false;
    public Response response;
    public Server server;

    protected final String name;
    protected String method = "GET";
    protected String uri = "";
    protected String query = "";
    protected String body = null;
    protected boolean ignoreOfflineServer = false;
    protected boolean renewExpiredSession = true;

    private final List<ResponseHandler> handlers = new CopyOnWriteArrayList<>();
    private boolean manualExecuting = false;
    private String queueName = null;
    private long startDelay = 0;
    private RequestGroup parent;
    private volatile boolean executing = false;
    private volatile boolean cancelled = false;

    public Request(String name, Server server) {
        this.name = name;
        this.server = server;
        this.response = new Response(server);
    }

    public void ignoreOfflineServer(boolean ignore) {
        ignoreOfflineServer = ignore;
    }

    public void renewExpiredSesion(boolean renew) {
        renewExpiredSession = renew;
    }

    public void addHandler(ResponseHandler handler) {
        if (handler != null)
            handlers.add(handler);
    }

    public void setManualExecuting() {
        manualExecuting = true;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setStartDelay(long delay) {
        startDelay = delay;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public void get(String uri) {
        get(uri, "");
    }

    public void get(String uri, String query) {
        call("GET", uri, query, null);
    }

    public void post(String uri, String body) {
        call("POST", uri, "", body);
    }

    private void call(String method, String uri, String query, String body) {
        this.method = method;
        this.uri = uri;
        this.query = query == null ? "" : query;
        this.body = body;
        if (!manualExecuting)
            execute();
    }

    public String getDescription() {
        return name + (server != null ? " " + method + " " + uri : "");
    }

    public boolean isExecuting() {
        return executing;
    }

    /**
     * Starts the request; a request that is already running is not started twice.
     */
    public synchronized void execute() {
        if (executing)
            return;
        executing = true;
        cancelled = false;
        response = new Response(server);
        Connection.schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setParent(RequestGroup parent) {
        this.parent = parent;
    }

    protected List<ResponseHandler> handlers() {
        return handlers;
    }

    /**
     * Runs on a background thread (Connection): the handlers' steps around perform.
     */
    public void run() {
        long started = System.currentTimeMillis();
        if (cancelled) {
            finish(true);
            return;
        }
        for (ResponseHandler h : handlers)
            h.running(this);
        try {
            perform();
        } catch (Exception e) {
            response.error_result = e;
        }
        response.receiving_time = System.currentTimeMillis() - started;
        if (cancelled) {
            finish(true);
            return;
        }
        boolean ok = response.error_result == null;
        if (ok) {
            try {
                for (ResponseHandler h : handlers)
                    h.process(response);
            } catch (RuntimeException e) {
                // A reply that a handler cannot take ends the request as failed, not the thread.
                response.error_result = e;
            }
            ok = response.error_result == null;
        }
        for (ResponseHandler h : handlers) {
            if (ok) h.complete(response);
            else h.failed(response);
        }
        done();
    }

    /**
     * The work itself; a background request has none. Sets response.error_result on failure.
     */
    protected void perform() throws Exception {
    }

    /**
     * The last step: reset, then the group (if any) hears that this request is over.
     */
    protected void done() {
        for (ResponseHandler h : handlers)
            h.reset(response);
        executing = false;
        Connection.forget(this);
        RequestGroup group = parent;
        if (group != null)
            group.childDone(this);
    }

    protected void finish(boolean wasCancelled) {
        if (wasCancelled) {
            for (ResponseHandler h : handlers)
                h.cancelled(response);
        }
        done();
    }
}
