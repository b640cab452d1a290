/*
 * Listener with two overloads of a: one for a response and one for an error.
 */
package com.cmic.gen.sdk.c.d;

/**
 * Receives the outcome of a request.
 */
public interface c {

    void a(b response);

    void a(a error);
}
