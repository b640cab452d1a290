/*
 * Reads a ZIP's end of central directory record together with its trailing comment, using
 * ApkFileUtil to find where the comment starts. It also reads and writes 16-bit little-endian
 * numbers through a RandomAccessFile, a DataInput or a ByteBuffer, and checks bytes against the
 * mchannel marker.
 */
package com.m.channel.common;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * ZIP comment helpers. ZIP numbers are little-endian.
 */
public class V1Helper {

    /**
     * @return the end of central directory record with its comment, and the record's offset
     */
    public static Pair<ByteBuffer, Long> findEocd(RandomAccessFile raf) throws IOException {
        // The record starts 22 + commentLength bytes before the end. For a 1000-byte file with a
        // 5-byte comment, that is 27 bytes read from offset 973, with the comment at buffer index
        // 22.
        long commentLength = ApkFileUtil.getCommentLength(raf.getChannel());
        long offset = raf.length() - commentLength - 22;
        byte[] record = new byte[(int) (22 + commentLength)];
        // readFully throws EOFException if fewer bytes remain than the record needs.
        raf.seek(offset);
        raf.readFully(record);
        return new Pair<>(ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN), offset);
    }

    public static void writeShort(int value, RandomAccessFile raf) throws IOException {
        // Low byte first, so 0x1234 goes out as 0x34 then 0x12; bits above 16 are dropped.
        raf.write(value & 0xff);
        raf.write((value >> 8) & 0xff);
    }

    public static int readShort(DataInput input) throws IOException {
        // Low byte first, and the result is unsigned, from 0 to 65535.
        int low = input.readUnsignedByte();
        return low | (input.readUnsignedByte() << 8);
    }

    public static int getShortAt(ByteBuffer buffer, int index) {
        // Reads at an absolute index, so the buffer's position doesn't move and its byte order
        // plays no part.
        return (buffer.get(index) & 0xff) | ((buffer.get(index + 1) & 0xff) << 8);
    }

    public static boolean isMagicMatched(byte[] bytes) {
        // Arrays.equals also requires equal length, so null, shorter or longer arrays never match.
        return Arrays.equals(bytes, ChannelConstant.MAGIC);
    }
}
