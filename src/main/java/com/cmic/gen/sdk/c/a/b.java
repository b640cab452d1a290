/*
 * Declares one link of a request chain, taking the request, a listener for its outcome and the
 * configuration.
 */
package com.cmic.gen.sdk.c.a;

import com.cmic.gen.sdk.a_2;

/**
 * A link of the request chain.
 */
public interface b {

    void a(com.cmic.gen.sdk.c.c.c request, com.cmic.gen.sdk.c.d.c listener, a_2 sdkConfig);
}
