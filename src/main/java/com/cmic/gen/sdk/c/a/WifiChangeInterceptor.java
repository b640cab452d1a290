/*
 * Passes a request to the next handler in a chain, set through a(b). When request.b() is true, it
 * first waits for a Network from the r callback, binds the request to it, and only then forwards
 * it. Responses and exceptions from the next handler are relayed unchanged to the caller's
 * listener. If the callback delivers a null network, the listener gets the exception built from
 * code 102508 instead.
 */
package com.cmic.gen.sdk.c.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.cmic.gen.sdk.a_2;
import com.cmic.gen.sdk.e.n;
import com.cmic.gen.sdk.e.r;

import java.util.concurrent.atomic.AtomicBoolean;

public class WifiChangeInterceptor implements b {

    private b next;

    @Override
    public void a(final com.cmic.gen.sdk.c.c.c request, final com.cmic.gen.sdk.c.d.c listener, final a_2 sdkConfig) {
        // Requests whose b() returns false skip the network wait and are forwarded at once.
        if (!request.b()) {
            b(request, listener, sdkConfig);
            return;
        }
        final r networkManager = r.a((Context) null);
        networkManager.a(new r.a() {
            // only the first callback passes the request on
            private final AtomicBoolean responded = new AtomicBoolean(false);

            @Override
            public void a(final Network network, final ConnectivityManager.NetworkCallback callback) {
                // Later callbacks find the flag already set and do nothing, so the request is
                // forwarded or failed at most once.
                if (!responded.getAndSet(true)) {
                    n.a(new n.a(null, sdkConfig) {
                        @Override
                        protected void a() {
                            if (null != network) {
                                com.cmic.gen.sdk.e.c.b("WifiChangeInterceptor", "onAvailable");
                                request.a(network);
                                WifiChangeInterceptor.this.b(request, listener, sdkConfig);
                            } else {
                                com.cmic.gen.sdk.c.d.a exception = com.cmic.gen.sdk.c.d.a.a(102508);
                                listener.a(exception);
                            }
                            // The callback is passed to networkManager.a after either outcome,
                            // once the request has been handled.
                            networkManager.a(callback);
                        }
                    });
                }
            }
        });
    }

    public void b(com.cmic.gen.sdk.c.c.c request, final com.cmic.gen.sdk.c.d.c listener, a_2 sdkConfig) {
        // With no next handler set, the request goes nowhere and the listener is never called.
        if (null != next) {
            next.a(request, new com.cmic.gen.sdk.c.d.c() {
                @Override
                public void a(com.cmic.gen.sdk.c.d.b response) {
                    listener.a(response);
                }

                @Override
                public void a(com.cmic.gen.sdk.c.d.a exception) {
                    listener.a(exception);
                }
            }, sdkConfig);
        }
    }

    public void a(b next) {
        this.next = next;
    }

}
