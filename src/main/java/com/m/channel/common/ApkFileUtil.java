/*
 * Finds a ZIP's end of central directory record, reads the central directory offset from it, and
 * from that offset reads the APK Signing Block and splits it into id-value pairs. Callers chain
 * the calls in that order: getCommentLength, then getCentralDirOffset with its result, then
 * getApkSigningBlock with that offset, then getIdValues on the block. Every read goes through
 * read, which fills a little-endian buffer at an absolute position and leaves the channel's own
 * position where it was.
 */
package com.m.channel.common;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the ZIP end of central directory record (EOCD) and the APK Signing Block before the
 * central directory. Both are little-endian.
 */
public class ApkFileUtil {

    public static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * The 16 ASCII bytes that end every signing block; getApkSigningBlock checks the footer
     * against them and ApkSigningBlock.writeTo writes them.
     */
    public static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * @return the length of the comment of the EOCD whose comment reaches the end of the file
     */
    public static long getCommentLength(FileChannel channel) throws IOException {
        // The record is 22 bytes plus a comment of at most 0xffff bytes, so only that tail needs
        // searching; a shorter file is read whole.
        int tailSize = (int) Math.min(channel.size(), 22 + 0xffff);
        ByteBuffer tail = read(channel, channel.size() - tailSize, tailSize);
        // Comment lengths are tried from 0 upward, so the record nearest the end wins. A candidate
        // counts only if it starts with the EOCD signature and its comment-length field at offset
        // 20 equals the bytes that follow it. For example, a file ending in a 12-byte comment
        // matches at commentLength 12, with start = tailSize - 34.
        for (int commentLength = 0; commentLength <= tailSize - 22; commentLength++) {
            int start = tailSize - 22 - commentLength;
            if (tail.getInt(start) == 0x06054b50 && (tail.getShort(start + 20) & 0xffff) == commentLength) {
                return commentLength;
            }
        }
        // Also reached for files shorter than 22 bytes, where the loop never runs.
        throw new IOException("not a ZIP file");
    }

    public static long getCentralDirOffset(FileChannel channel, long commentLength) throws IOException {
        // The offset is the 4-byte field at EOCD offset 16, which is 6 bytes before the comment;
        // the mask reads it as unsigned, so offsets past 2 GiB stay positive.
        return read(channel, channel.size() - commentLength - 6, 4).getInt() & 0xffffffffL;
    }

    /**
     * @return the whole APK Signing Block (size, id-value pairs, size, magic) and its offset
     */
    public static Pair<ByteBuffer, Long> getApkSigningBlock(FileChannel channel, long centralDirOffset) throws IOException {
        // The block's 24-byte footer (8-byte size, then the 16-byte magic) sits right before the
        // central directory, so a smaller offset can't hold it.
        if (centralDirOffset < 24) {
            throw new IOException("no APK Signing Block");
        }
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[SIGNING_BLOCK_MAGIC.length];
        footer.get(magic);
        if (!Arrays.equals(magic, SIGNING_BLOCK_MAGIC)) {
            throw new IOException("no APK Signing Block");
        }
        // The size field counts everything after the leading 8-byte size. So the block starts
        // blockSize + 8 bytes before the central directory: blockSize 4088 gives a 4096-byte
        // buffer starting at centralDirOffset - 4096.
        long start = centralDirOffset - blockSize - 8;
        return new Pair<>(read(channel, start, (int) blockSize + 8), start);
    }

    /**
     * @return id -> value of the block's pairs
     */
    public static Map<Integer, ByteBuffer> getIdValues(ByteBuffer block) {
        // A LinkedHashMap keeps the pairs in file order; a repeated id replaces the value but
        // keeps the first occurrence's place.
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        // Pairs lie between the leading 8-byte size and the 24-byte footer. Each pair is an 8-byte
        // length covering the 4-byte id and the value, then the id, then the value. So a value
        // spans position + 12 to position + 8 + length, and the next pair starts 8 + length
        // further on.
        for (int position = 8; position < block.capacity() - 24; ) {
            int length = (int) block.getLong(position);
            // Indexing the backing array directly matches buffer positions because read allocates
            // a heap buffer that starts at index 0.
            byte[] value = Arrays.copyOfRange(block.array(), position + 12, position + 8 + length);
            idValues.put(block.getInt(position + 8), ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN));
            position += 8 + length;
        }
        return idValues;
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // A channel read may return fewer bytes than asked, so this loops; -1 means the file ended
        // before size bytes arrived.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        ((Buffer) buffer).flip();
        return buffer;
    }
}
