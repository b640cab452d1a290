/*
 * Tests how WifiChangeInterceptor handles a request, using a next link that records the request
 * and answers with a fixed response. A cellular request must wait for a network callback. On
 * onAvailable, the request carries that Network and goes on to the link. On onUnavailable, the
 * listener gets error 102508 and the link is never reached. A non-cellular request passes straight
 * through with no callback registered. The link and the listener both add to one queue, so the
 * order of entries is the order of events.
 */
package com.cmic.gen.sdk.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.cmic.gen.sdk.a_2;
import com.cmic.gen.sdk.c.c.c;
import com.cmic.gen.sdk.c.d.a;
import com.cmic.gen.sdk.e.r;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class WifiChangeInterceptorTest {

    private final com.cmic.gen.sdk.c.d.b response = new com.cmic.gen.sdk.c.d.b();
    /** what the next link and then the listener receive */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final WifiChangeInterceptor interceptor = new WifiChangeInterceptor();
    /**
     * Taken once in setUp; assertCallbackUnregistered polls this same set, so it relies on the set
     * reflecting later unregistrations.
     */
    private Set<ConnectivityManager.NetworkCallback> callbacks;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        r.a(app);
        callbacks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks();
        interceptor.a(new b() {
            @Override
            public void a(c request, com.cmic.gen.sdk.c.d.c listener, a_2 sdkConfig) {
                received.add(request);
                listener.a(response);
            }
        });
    }

    private void send(c request) {
        interceptor.a(request, new com.cmic.gen.sdk.c.d.c() {
            @Override
            public void a(com.cmic.gen.sdk.c.d.b answer) {
                received.add(answer);
            }

            @Override
            public void a(a error) {
                received.add(error);
            }
        }, new a_2());
    }

    private void assertCallbackUnregistered() throws InterruptedException {
        // Polls, because the test can't tell when the callback is unregistered: up to 250 × 20 ms,
        // about 5 seconds, before asserting.
        for (int i = 0; i < 250 && !callbacks.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void cellularRequestIsBoundToDeliveredNetworkAndForwarded() throws Exception {
        c request = new c(true);
        send(request);
        Network cellular = ShadowNetwork.newInstance(5);
        // The set holds just the callback that send registered.
        callbacks.iterator().next().onAvailable(cellular);

        // Polls with a timeout because the link may be reached off this thread; the request must
        // reach the link before the response reaches the listener.
        assertSame(request, received.poll(5, TimeUnit.SECONDS));
        assertSame(cellular, request.a());
        assertSame(response, received.poll(5, TimeUnit.SECONDS));
        assertCallbackUnregistered();
    }

    @Test
    public void unavailableNetworkEndsRequestWith102508() throws Exception {
        send(new c(true));
        callbacks.iterator().next().onUnavailable();

        // The only expected entry is the error, with code 102508.
        assertEquals(102508, ((a) received.poll(5, TimeUnit.SECONDS)).a());
        assertCallbackUnregistered();
        // Nothing follows the error: neither the link nor the response listener was reached.
        assertNull(received.poll());
    }

    @Test
    public void otherRequestIsForwardedAtOnce() {
        c request = new c(false);
        send(request);

        // No callback is registered, and both entries are already queued when send returns, so
        // plain poll without waiting is enough.
        assertTrue(callbacks.isEmpty());
        assertSame(request, received.poll());
        assertSame(response, received.poll());
        // The request stays unbound because no Network was ever set on it.
        assertNull(request.a());
    }
}
