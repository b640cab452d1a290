/*
 * Collects id-value pairs and writes them as an APK Signing Block in a single write at the file's
 * pointer. writeTo sums the pair sizes into the size field, then emits the size, each pair, the
 * size again and the magic. That is the layout ApkFileUtil.getApkSigningBlock and getIdValues
 * parse back.
 */
package com.m.channel.writer;

import com.m.channel.common.ApkFileUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * APK Signing Block: size, id-value pairs, size, "APK Sig Block 42".
 */
public class ApkSigningBlock {

    /**
     * Kept in insertion order, which is the order writeTo emits them in.
     */
    final List<ApkSigningPayload> payloads = new ArrayList<>();

    public void addPayload(ApkSigningPayload payload) {
        payloads.add(payload);
    }

    /**
     * Writes the block at the file's pointer.
     *
     * @return the value of the block's size field, which counts all but that field
     */
    public long writeTo(RandomAccessFile file) throws IOException {
        // The size field counts the pairs, the trailing 8-byte size and the 16-byte magic, but not
        // itself. For example, one pair with a 10-byte value gives 24 + 22 = 46, written as 54
        // bytes.
        long blockSize = 8 + 16;
        for (ApkSigningPayload payload : payloads) {
            blockSize += payload.size;
        }
        ByteBuffer buffer = ByteBuffer.allocate((int) blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(blockSize);
        for (ApkSigningPayload payload : payloads) {
            // A pair's length field excludes itself and covers the id plus the value, which is
            // size minus 8.
            buffer.putLong(payload.size - 8);
            buffer.putInt(payload.id);
            // duplicate() reads the value without moving the payload's own position, so the same
            // block can be written again.
            buffer.put(payload.value.duplicate());
        }
        buffer.putLong(blockSize);
        buffer.put(ApkFileUtil.SIGNING_BLOCK_MAGIC);
        file.write(buffer.array());
        return blockSize;
    }
}
