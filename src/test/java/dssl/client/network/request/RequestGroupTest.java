/*
 * Checks that a RequestGroup waits for a child group that is added while it is already running.
 * The renew group's only request, find, completes by adding an empty "regions" group, sleeping,
 * and only then putting the region request in and executing it. region's handler sleeps again
 * before setting regionAnswered. renew's complete handler records whether region had answered by
 * then, so the test fails if renew ended before its late child.
 */
package dssl.client.network.request;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.handlers.BaseResponseHandler;

/**
 * The cloud's sign-in joins the region's group to its running renew group, then puts the region's
 * request in and starts the group: the renew group ends only after that request.
 */
public class RequestGroupTest {
    @Test
    public void aGroupAddedWhileTheOwnerRunsIsWaitedForOnceItsCallerStartsIt() throws Exception {
        RequestGroup renew = Connection.makeRequestGroup("renew");
        AtomicBoolean regionAnswered = new AtomicBoolean();
        Request region = Connection.makeBackgroundRequest("region");
        region.addHandler(new BaseResponseHandler() {
            @Override
            public void process(Response response) {
                sleep();
                regionAnswered.set(true);
            }
        });
        Request find = Connection.makeBackgroundRequest("find");
        find.addHandler(new BaseResponseHandler() {
            @Override
            public void complete(Response response) {
                // The group is attached to renew while it still holds no request, and the sleep
                // widens that gap, so a renew that ended on an empty child would record false.
                RequestGroup regions = Connection.makeRequestGroup("regions");
                renew.addGroup("regions", regions);
                sleep();
                regions.putRequest("region", region);
                regions.execute();
            }
        });
        renew.addRequest("find", find);
        AtomicBoolean answeredFirst = new AtomicBoolean();
        CountDownLatch over = new CountDownLatch(1);
        renew.addHandler(new BaseResponseHandler() {
            @Override
            public void complete(Response response) {
                // Read at completion rather than after the latch, because regionAnswered ends up
                // true whatever the order.
                answeredFirst.set(regionAnswered.get());
                over.countDown();
            }
        });

        renew.execute();

        // The wait is bounded at 10 seconds, so a group that never completes fails here instead of
        // hanging.
        assertTrue(over.await(10, TimeUnit.SECONDS));
        assertTrue(answeredFirst.get());
    }

    /**
     * Sleeps 300 ms; on interrupt it restores the thread's interrupt flag instead of throwing, so
     * the handler still goes on.
     */
    private static void sleep() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
