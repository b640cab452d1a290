/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package com.cmic.gen.sdk.e;

import android.util.Log;

/**
 * The SDK's log.
 */
public class c {

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
