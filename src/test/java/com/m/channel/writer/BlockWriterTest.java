/*
 * Tests BlockWriter on a signed APK resource and on small generated ZIPs. The APK cases write a
 * channel and an auth code as signing-block pairs, then check three things: the APK still verifies
 * with apksig, the block fills whole 4096-byte pages, and the values read back. The ZIP cases
 * check that channel blocks go into the ZIP comment, after any earlier comment, and that bad input
 * is refused. alignSigningBlock is also checked on its own for the padding pair it adds.
 */
package com.m.channel.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.apksig.ApkVerifier;
import com.m.channel.common.ApkFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlockWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File signedApk() throws Exception {
        File apk = folder.newFile();
        // Copies the resource into a fresh temporary file, so each test changes its own copy.
        Files.copy(getClass().getResourceAsStream("/signed.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    /** Checks that the APK still verifies and its signing block fills whole pages, and gives its pairs. */
    private static Map<Integer, ByteBuffer> verifiedPairs(File apk) throws Exception {
        ApkVerifier.Result result = new ApkVerifier.Builder(apk).build().verify();
        // The verifier's errors become the failure message when the APK no longer verifies.
        assertTrue(result.getErrors().toString(), result.isVerified());
        try (FileChannel channel = FileChannel.open(apk.toPath())) {
            long centralDirOffset = ApkFileUtil.getCentralDirOffset(channel, ApkFileUtil.getCommentLength(channel));
            ByteBuffer block = ApkFileUtil.getApkSigningBlock(channel, centralDirOffset).first;
            // The block buffer includes the leading size, so its capacity is the full on-disk
            // length, which must be a whole number of 4096-byte pages.
            assertEquals(0, block.capacity() % 4096);
            Map<Integer, ByteBuffer> pairs = ApkFileUtil.getIdValues(block);
            assertTrue(pairs.containsKey(0x7109871a)); // the v2 signature
            return pairs;
        }
    }

    private static String text(ByteBuffer value) {
        // Decodes the whole backing array, which is exactly the value because getIdValues wraps a
        // copy of just those bytes.
        return new String(value.array(), ApkFileUtil.CHARSET);
    }

    @Test
    public void writeApkChannel() throws Exception {
        File apk = signedApk();
        BlockWriter.writeApkChannel(apk, "store-7");
        // The channel is expected as plain UTF-8 under id 1134166015.
        assertEquals("store-7", text(verifiedPairs(apk).get(1134166015)));
    }

    @Test
    public void writeAuthCodeBesideChannel() throws Exception {
        File apk = signedApk();
        BlockWriter.writeApkChannel(apk, "store-7");
        BlockWriter.writeAuthCode(apk, "code-42");

        Map<Integer, ByteBuffer> pairs = verifiedPairs(apk);
        assertEquals("store-7", text(pairs.get(1134166015)));
        // The auth code is expected as Base64 of a JSON object whose auth_code field holds it,
        // under id 864550911, while the channel pair remains.
        String json = new String(Base64.getDecoder().decode(pairs.get(864550911).array()), ApkFileUtil.CHARSET);
        assertEquals("code-42", new JSONObject(json).getString("auth_code"));
    }

    @Test
    public void zipWithoutSigningBlockFailsAndIsLeftUnchanged() throws Exception {
        File zip = zip(null);
        byte[] before = Files.readAllBytes(zip.toPath());
        try {
            BlockWriter.writeApkChannel(zip, "store-7");
            fail("no error");
        } catch (RuntimeException e) {
            // The expected cause is the IOException that ApkFileUtil.getApkSigningBlock throws
            // when the footer's magic is absent.
            assertEquals("no APK Signing Block", e.getCause().getMessage());
        }
        // A failed write must leave the file byte-for-byte as it was.
        assertArrayEquals(before, Files.readAllBytes(zip.toPath()));
    }

    @Test
    public void alignmentPadsIntoSecondPageWhenFirstIsTooFull() {
        ApkSigningBlock block = new ApkSigningBlock();
        // a 4090-byte block: 32 fixed bytes and one pair
        block.addPayload(new ApkSigningPayload(1, ByteBuffer.allocate(4090 - 32 - 12)));
        BlockWriter.alignSigningBlock(block);
        // Expects a second, padding pair with id 1114793335 and a 4090-byte value: 4090 + 12 +
        // 4090 = 8192, two full pages. The 6 bytes left in the first page can't hold a 12-byte
        // pair header.
        assertEquals(1114793335, block.payloads.get(1).id);
        assertEquals(4090, block.payloads.get(1).value.remaining());
    }

    private File zip(String comment) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            // A null comment leaves the ZIP with no comment.
            out.setComment(comment);
        }
        return file;
    }

    private static String comment(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary block bytes appear one-to-one in the
        // comment string; the single entry must survive.
        try (ZipFile zip = new ZipFile(file, java.nio.charset.StandardCharsets.ISO_8859_1)) {
            assertEquals(1, zip.size());
            return zip.getComment();
        }
    }

    @Test
    public void v1BlocksGoIntoZipComment() throws Exception {
        File zip = zip(null);
        BlockWriter.writeBlock(zip, 7, "abc".getBytes(), 1);
        // The comment holds the block's bytes and ends with the mchannel marker.
        assertEquals("\0\0\0\7\4\0abc\3\0mchannel", comment(zip));

        // the next block follows the earlier ones, which lose their magic
        BlockWriter.writeBlock(zip, 8, "de".getBytes(), 1);
        assertEquals("\0\0\0\7\4\0abc\3\0\0\0\0\10\4\0de\2\0mchannel", comment(zip));

        File foreign = zip("signed by us");
        BlockWriter.writeBlock(foreign, 7, "abc".getBytes(), 1);
        // An existing comment is kept in front of the new block.
        assertEquals("signed by us\0\0\0\7\4\0abc\3\0mchannel", comment(foreign));
    }

    @Test
    public void v1RejectsMissingFileAndNullData() throws Exception {
        // Two cases, one file and one data value each: a file that doesn't exist, and a real ZIP
        // with null data. Both must fail with a cause whose message starts with "param error".
        File[] files = {new File(folder.getRoot(), "missing.apk"), zip(null)};
        byte[][] data = {"abc".getBytes(), null};
        for (int i = 0; i < files.length; i++) {
            try {
                BlockWriter.writeBlock(files[i], 7, data[i], 1);
                fail("no error for case " + i);
            } catch (RuntimeException e) {
                assertTrue(e.getCause().getMessage().startsWith("param error"));
            }
        }
    }
}
