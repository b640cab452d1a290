package com.m.channel.writer;

import com.m.channel.XBoxUtils;
import com.m.channel.common.ApkFileUtil;
import com.m.channel.common.ChannelConstant;
import com.m.channel.common.Pair;
import com.m.channel.common.V1Helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign block writer
 */
public class BlockWriter {

    public static void writeAuthCode(File file, String authCode) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("auth_code", authCode);
            byte[] authCodeBytes = XBoxUtils.encode(jo.toString()).getBytes(ApkFileUtil.CHARSET);
            writeBlock(file, 864550911, authCodeBytes, 2);
        } catch (JSONException ignored) {
        }
    }

    public static void writeApkChannel(File file, String channel) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("apkChannel", channel);
            XBoxUtils.encode(jo.toString());
            writeBlock(file, 1134166015, channel.getBytes(), 2);
        } catch (JSONException ignored) {
        }
    }

    /**
     * write data with the given id into the ZIP comment (scheme 1) or into the APK Signing Block
     */
    public static void writeBlock(final File file, final int id, final byte[] data, final int signingScheme) {
        // Only scheme 1 writes into the ZIP comment. Any other value rewrites the APK Signing
        // Block.
        if (signingScheme == 1) {
            try {
                writeV1Block(file, id, data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            rewriteSigningBlock(file, new BlockHandler<Map<Integer, ByteBuffer>, ApkSigningBlock>() {
                @Override
                public ApkSigningBlock apply(Map<Integer, ByteBuffer> idValues) {
                    ApkSigningBlock signingBlock = new ApkSigningBlock();
                    for (Map.Entry<Integer, ByteBuffer> entry : idValues.entrySet()) {
                        signingBlock.addPayload(new ApkSigningPayload(entry.getKey(), entry.getValue()));
                    }
                    // Existing pairs are carried over first, then this id's data is added last.
                    signingBlock.addPayload(new ApkSigningPayload(id, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)));
                    return signingBlock;
                }
            });
        }
    }

    public static void writeV1Block(File file, int id, byte[] data) throws Exception {
        if (null == file || !file.exists() || !file.isFile() || null == data) {
            throw new Exception("param error, file: " + file + ", channel: " + (null == data ? null : new String(data)));
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            Pair<ByteBuffer, Long> eocdAndOffset = V1Helper.findEocd(raf);
            final byte[] idBytes = ByteBuffer.allocate(4).putInt(id).array();
            // Layout is 4-byte id, 2-byte id length, data, 2-byte data length, magic. For example,
            // 10 data bytes give 18 + MAGIC.length.
            int totalSize = idBytes.length + data.length + 4 + ChannelConstant.MAGIC.length;
            // An EOCD record with an empty comment is exactly 22 bytes.
            if (eocdAndOffset.getFirst().remaining() == 22) {
                // No comment yet: write the channel block as the comment
                raf.seek(file.length() - 2);
                V1Helper.writeShort(totalSize, raf);
                raf.write(idBytes); // the channel block's id field
                V1Helper.writeShort(idBytes.length, raf); // the field to express total size of the channel block's id field
                raf.write(data); // channel data
                V1Helper.writeShort(data.length, raf);  //the field to express size of the channel data
                raf.write(ChannelConstant.MAGIC);//MAGIC
            } else {
                byte[] magicBytes = new byte[ChannelConstant.MAGIC.length];
                raf.seek(raf.length() - magicBytes.length);
                raf.readFully(magicBytes);
                // A magic at the end of the file means blocks in this format are already in the
                // comment.
                if (V1Helper.isMagicMatched(magicBytes)) {
                    // Rewrite the comment length field and append the new channel block
                    long commentLengthOffset = eocdAndOffset.getSecond() + 20;
                    long originFileLength = file.length();

                    raf.seek(commentLengthOffset);
                    int originCommentLen = V1Helper.readShort(raf);
                    byte[] originBlock = new byte[originCommentLen];
                    raf.read(originBlock);
                    raf.seek(commentLengthOffset);
                    // drop the trailing magic of the old blocks, the new block follows them.
                    byte[] oldBlocks = Arrays.copyOf(originBlock, originBlock.length - magicBytes.length);
                    int newCommLen = oldBlocks.length + totalSize;
                    V1Helper.writeShort(newCommLen, raf);
                    raf.write(oldBlocks); // the old blocks
                    raf.write(idBytes); // the channel block's id field
                    V1Helper.writeShort(idBytes.length, raf); // the field to express total size of the channel block's id field
                    raf.write(data); // channel data
                    V1Helper.writeShort(data.length, raf);  //the field to express size of the channel data
                    raf.write(ChannelConstant.MAGIC);//MAGIC
                    // The old trailing magic was overwritten, so the file grows by totalSize minus
                    // one magic. For example, 1000 bytes with totalSize 30 and an 8-byte magic
                    // gives 1022.
                    raf.setLength(originFileLength + totalSize - magicBytes.length);
                } else {
                    // Append the channel data to an existing comment
                    int commentLen = V1Helper.getShortAt(eocdAndOffset.getFirst(), 20);
                    int newCommLen = commentLen + totalSize;
                    raf.seek(eocdAndOffset.getSecond() + 20);
                    V1Helper.writeShort(newCommLen, raf);
                    // Note: the eocdAndOffset.getSecond() is the start position of END section.
                    raf.seek(eocdAndOffset.getSecond() + 22 + commentLen);
                    raf.write(idBytes); // the channel block's id field
                    V1Helper.writeShort(idBytes.length, raf); // the field to express total size of the channel block's id field
                    raf.write(data); // channel data
                    V1Helper.writeShort(data.length, raf);  //the field to express size of the channel data
                    raf.write(ChannelConstant.MAGIC);//MAGIC
                }
            }
        } finally {
            if (null != raf) {
                raf.close();
            }
        }
    }

    /**
     * Reads the signing block's id-value pairs and lets handler build the new block. It writes
     * that block at the old block's offset, then the saved central directory and EOCD, and
     * truncates any leftover bytes.
     */
    @SuppressWarnings("unchecked")
    public static void rewriteSigningBlock(File file, BlockHandler<Map<Integer, ByteBuffer>, ApkSigningBlock> handler) {
        try (RandomAccessFile rndFile = new RandomAccessFile(file, "rw")) {
            FileChannel fileChannel = rndFile.getChannel();
            long commentLength = ApkFileUtil.getCommentLength(fileChannel);
            long centralDirOffset = ApkFileUtil.getCentralDirOffset(fileChannel, commentLength);
            Pair<ByteBuffer, Long> blockAndOffset = ApkFileUtil.getApkSigningBlock(fileChannel, centralDirOffset);

            Map<Integer, ByteBuffer> newValuePairs = new HashMap<>(ApkFileUtil.getIdValues(blockAndOffset.first));
            // The pair with id 1114793335 is dropped before the handler runs. It is re-added by
            // alignSigningBlock only if it was present.
            boolean removed = null != newValuePairs.remove(1114793335);

            ApkSigningBlock newBlock = handler.apply(newValuePairs);
            if (removed) {
                alignSigningBlock(newBlock);
            }
            long blockStartOffset = blockAndOffset.second;

            rndFile.seek(centralDirOffset);
            // The tail is copied before writing because a larger new block would overwrite it. The
            // int cast needs the tail under 2 GiB.
            byte[] centralDirAndEocd = new byte[(int) (fileChannel.size() - centralDirOffset)];
            rndFile.read(centralDirAndEocd);

            // write the new block, then the central directory and eocd
            fileChannel.position(blockStartOffset);
            long newBlockSize = newBlock.writeTo(rndFile);
            rndFile.write(centralDirAndEocd);
            rndFile.setLength(rndFile.getFilePointer());

            // update the central directory offset in the eocd
            rndFile.seek(fileChannel.size() - commentLength - 6);
            ByteBuffer cd = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            // This equals blockStartOffset + newBlockSize + 8. For example, a block at 1000 with
            // size 4088 gives 5096.
            cd.putInt((int) (newBlockSize + centralDirOffset + 8 - (centralDirOffset - blockStartOffset)));
            ((Buffer) cd).flip();
            rndFile.write(cd.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sums payload sizes plus 32 fixed bytes and adds a padding pair with id 1114793335. For
     * example, 3000 bytes of payloads give 3032, so the padding is 4096 - 12 - 3032 = 1052.
     * Remainders above 4084 pad into a second page: a remainder of 4090 gives 4090.
     */
    public static void alignSigningBlock(ApkSigningBlock newBlock) {
        int currentBlockSize = 0;
        for (ApkSigningPayload signingPayload : newBlock.payloads) {
            currentBlockSize += signingPayload.size;
        }
        currentBlockSize += 8 * 4;
        final int pageSize = 4096;
        int remain = currentBlockSize % pageSize;
        if (remain != 0) {
            int newSize = pageSize - 12 - remain;
            if (newSize < 0) {
                newSize = pageSize * 2 - 12 - remain;
            }
            ByteBuffer buffer = ByteBuffer.allocate(newSize).order(ByteOrder.LITTLE_ENDIAN);
            newBlock.addPayload(new ApkSigningPayload(1114793335, buffer));
        }
    }
}
