/*
 * Encodes text as standard Base64 over its UTF-8 bytes; for example, "ab" (0x61 0x62) gives
 * "YWI=".
 */
package com.m.channel;

import com.m.channel.common.ApkFileUtil;

import java.util.Base64;

/**
 * Text encoding for values written into the APK.
 */
public class XBoxUtils {

    /**
     * Base64 of the text's UTF-8 bytes.
     */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(ApkFileUtil.CHARSET));
    }
}
