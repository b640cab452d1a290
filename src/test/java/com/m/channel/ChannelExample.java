/*
 * Command-line demo that writes the channel given as the second argument into the APK named by the
 * first, using BlockWriter. It then reopens the file read-only and walks ApkFileUtil's chain:
 * comment length, central directory offset, signing block, pairs. Finally it prints each pair's id
 * and value.
 */
package com.m.channel;

import com.m.channel.common.ApkFileUtil;
import com.m.channel.writer.BlockWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * Writes a channel into an APK, then prints the id-value pairs of its signing block.
 * Arguments: APK path, channel.
 */
public class ChannelExample {

    public static void main(String[] args) throws Exception {
        File apk = new File(args[0]);
        BlockWriter.writeApkChannel(apk, args[1]);
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            FileChannel channel = file.getChannel();
            // The comment length locates the EOCD, which in turn gives the central directory
            // offset that the signing block ends at.
            long centralDirOffset = ApkFileUtil.getCentralDirOffset(channel, ApkFileUtil.getCommentLength(channel));
            ByteBuffer block = ApkFileUtil.getApkSigningBlock(channel, centralDirOffset).getFirst();
            for (Map.Entry<Integer, ByteBuffer> pair : ApkFileUtil.getIdValues(block).entrySet()) {
                // Copies the value's bytes; values over 40 bytes are shown by length only, shorter
                // ones as UTF-8 text.
                byte[] value = new byte[pair.getValue().remaining()];
                pair.getValue().get(value);
                String shown = value.length > 40 ? value.length + " bytes" : "\"" + new String(value, ApkFileUtil.CHARSET) + "\"";
                System.out.println(pair.getKey() + " = " + shown);
            }
        }
    }
}
