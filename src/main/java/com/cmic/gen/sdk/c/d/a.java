/*
 * Wraps an int error code, and instances come only from the static factory a(int).
 */
package com.cmic.gen.sdk.c.d;

/**
 * The error that ends a request.
 */
public class a {

    private final int code;

    private a(int code) {
        this.code = code;
    }

    public static a a(int code) {
        return new a(code);
    }

    public int a() {
        return code;
    }
}
