/*
 * Runs WifiChangeInterceptor end to end under Robolectric, playing the device by hand. A next link
 * prints the request's Network and answers with an empty response. A cellular request is then sent
 * twice, and the test answers the registered network callbacks itself. The first round delivers
 * network 101; the second reports the network unavailable. Each round blocks on a latch until the
 * listener hears either outcome.
 */
package com.cmic.gen.sdk.c.a;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cmic.gen.sdk.a_2;
import com.cmic.gen.sdk.c.c.c;
import com.cmic.gen.sdk.c.d.a;
import com.cmic.gen.sdk.e.r;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Sends two cellular requests through the interceptor while Robolectric plays the device: the
 * first gets network 101, the second finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiChangeExample {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the application context in r's singleton before any request needs a
        // ConnectivityManager from it.
        r.a(app);
        WifiChangeInterceptor interceptor = new WifiChangeInterceptor();
        // The link prints which Network the request carries and answers the listener with an empty
        // response.
        interceptor.a(new b() {
            @Override
            public void a(c request, com.cmic.gen.sdk.c.d.c listener, a_2 sdkConfig) {
                System.out.println("next link: request bound to network " + request.a());
                listener.a(new com.cmic.gen.sdk.c.d.b());
            }
        });
        for (boolean available : new boolean[]{true, false}) {
            // Each round gets a fresh latch, since a latch that has been counted down can't be
            // reset.
            final CountDownLatch done = new CountDownLatch(1);
            interceptor.a(new c(true), new com.cmic.gen.sdk.c.d.c() {
                @Override
                public void a(com.cmic.gen.sdk.c.d.b response) {
                    System.out.println("listener: response");
                    done.countDown();
                }

                @Override
                public void a(a error) {
                    System.out.println("listener: error " + error.a());
                    done.countDown();
                }
            }, new a_2());
            // Delivers the outcome to every callback the shadow ConnectivityManager lists, which
            // includes the one this request registered.
            for (ConnectivityManager.NetworkCallback callback
                    : shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks()) {
                if (available) {
                    // Makes a Network with id 101, which the link then prints.
                    callback.onAvailable(ShadowNetwork.newInstance(101));
                } else {
                    callback.onUnavailable();
                }
            }
            // await has no timeout, so the example waits until the listener is called.
            done.await();
        }
    }
}
