package com.cmic.gen.sdk.c.d;

/**
 * The response to a request.
 */
public class b {
}
