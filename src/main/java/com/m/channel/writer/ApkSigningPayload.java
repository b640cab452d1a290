/*
 * One id-value pair whose on-disk size is fixed at construction from the value's remaining bytes;
 * for example, a 7-byte value gives size 19.
 */
package com.m.channel.writer;

import java.nio.ByteBuffer;

/**
 * One id-value pair of the APK Signing Block.
 */
public class ApkSigningPayload {

    final int id;
    final ByteBuffer value;
    /**
     * the pair's length on disk: 8-byte length, 4-byte id, value
     */
    final int size;

    public ApkSigningPayload(int id, ByteBuffer value) {
        this.id = id;
        this.value = value;
        this.size = 8 + 4 + value.remaining();
    }
}
