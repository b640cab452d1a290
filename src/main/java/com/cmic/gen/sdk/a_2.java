package com.cmic.gen.sdk;

/**
 * The SDK configuration handed along the request chain.
 */
public class a_2 {
}
