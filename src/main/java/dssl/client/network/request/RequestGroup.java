package dssl.client.network.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dssl.client.network.Connection;
import dssl.client.network.handlers.ResponseHandler;

/**
 * Named requests and groups run as one. execute starts every member that is not running yet (a
 * group run again runs its members again); members added while the group runs are waited for too:
 * putRequest starts them, addRequest and addGroup leave that to the caller. When the last member is over, the group's handlers get process and complete, or
 * failed when every member failed; then the post delay passes, and reset comes last. The group
 * counts as executing until then.
 */
public class RequestGroup extends Request {
    private final Map<String, Request> members = new LinkedHashMap<>();
    private final List<Request> pending = new ArrayList<>();
    private long postDelay = 0;
    private boolean started = false;
    private int failures = 0;
    private int finished = 0;
    private long startedAt;
    private RequestGroup owner;

    public RequestGroup(String name) {
        super(name, null);
    }

    public void setPostDelay(long delay) {
        postDelay = delay;
    }

    /**
     * Adds a member; a running group waits for it, and its caller starts it. A group that is over
     * while the group it is a member of still runs hands the request on to that one to wait for.
     */
    public void addRequest(String name, Request request) {
        RequestGroup owner;
        synchronized (this) {
            join(name, request);
            owner = started ? null : this.owner;
        }
        if (owner != null && owner.isExecuting())
            owner.addRequest(name, request);
    }

    /**
     * Adds a member that the group starts: when it executes, or at once if it is running.
     */
    public synchronized void putRequest(String name, Request request) {
        join(name, request);
        request.setManualExecuting();
        if (started)
            request.execute();
    }

    /**
     * Adds a member group, which its caller starts once it holds its requests; a group that ran
     * empty would be over before they come.
     */
    public synchronized void addGroup(String name, RequestGroup group) {
        join(name, group);
    }

    private void join(String name, Request request) {
        members.put(name, request);
        if (request instanceof RequestGroup)
            ((RequestGroup) request).owner = this;
        if (started) {
            request.setParent(this);
            pending.add(request);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        List<Request> running;
        synchronized (this) {
            running = new ArrayList<>(pending);
        }
        for (Request request : running)
            request.cancel();
    }

    /**
     * Called by Connection once the start delay has passed.
     */
    @Override
    public void run() {
        List<Request> toStart;
        synchronized (this) {
            started = true;
            startedAt = System.currentTimeMillis();
            failures = 0;
            finished = 0;
            pending.clear();
            pending.addAll(members.values());
            for (Request request : pending)
                request.setParent(this);
            toStart = new ArrayList<>(pending);
        }
        if (isCancelled()) {
            finish(true);
            return;
        }
        for (ResponseHandler h : handlers())
            h.running(this);
        if (toStart.isEmpty()) {
            over();
            return;
        }
        for (Request request : toStart) {
            if (!request.isExecuting())
                request.execute();
        }
    }

    synchronized void childDone(Request request) {
        if (!pending.remove(request))
            return;
        request.setParent(null);
        finished++;
        if (request.response.error_result != null && !request.isCancelled()) {
            failures++;
            response.error_result = request.response.error_result;
            response.status_code = request.response.status_code;
        }
        if (started && pending.isEmpty())
            Connection.background(this::over);
    }

    private void over() {
        response.receiving_time = System.currentTimeMillis() - startedAt;
        if (isCancelled()) {
            synchronized (this) { started = false; }
            finish(true);
            return;
        }
        boolean ok;
        synchronized (this) {
            ok = failures == 0 || failures < finished;
            if (ok)
                response.error_result = null;
        }
        if (ok) {
            for (ResponseHandler h : handlers())
                h.process(response);
        }
        for (ResponseHandler h : handlers()) {
            if (ok) h.complete(response);
            else h.failed(response);
        }
        // The post delay is read after the handlers ran, so failed may stretch it.
        Connection.delay(postDelay, () -> {
            synchronized (this) { started = false; }
            done();
        });
    }
}
