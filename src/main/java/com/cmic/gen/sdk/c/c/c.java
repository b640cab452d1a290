/*
 * Holds whether a request must go over the cellular network, plus the Network it is bound to. The
 * network is null until a(Network) sets it, and a() returns it as it stands.
 */
package com.cmic.gen.sdk.c.c;

import android.net.Network;

/**
 * A request of the chain.
 */
public class c {

    private final boolean cellular;
    private Network network;

    /**
     * @param cellular whether the request must go over the cellular network
     */
    public c(boolean cellular) {
        this.cellular = cellular;
    }

    public boolean b() {
        return cellular;
    }

    public void a(Network network) {
        this.network = network;
    }

    /**
     * @return the network to open the request's connection on; null for the default one
     */
    public Network a() {
        return network;
    }
}
