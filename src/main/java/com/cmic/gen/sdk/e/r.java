package com.cmic.gen.sdk.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Requests the cellular network.
 */
public class r {

    /**
     * how long a cellular network may take to come before the request is unavailable
     */
    private static final int TIMEOUT_MS = 5000;

    private static r instance;

    private Context context;

    private r() {
    }

    /**
     * @param context the app's context; null keeps the one given before
     */
    public static synchronized r a(Context context) {
        if (instance == null) {
            instance = new r();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Requests a cellular network with internet capability and reports it to the callback, or
     * null when the request is unavailable, as when no such network comes within TIMEOUT_MS.
     */
    public void a(final a callback) {
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager().requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                callback.a(network, this);
            }

            @Override
            public void onUnavailable() {
                callback.a(null, this);
            }
        }, TIMEOUT_MS);
    }

    /**
     * Unregisters a callback that a(r.a) registered.
     */
    public void a(ConnectivityManager.NetworkCallback networkCallback) {
        connectivityManager().unregisterNetworkCallback(networkCallback);
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public interface a {

        void a(Network network, ConnectivityManager.NetworkCallback networkCallback);
    }
}
