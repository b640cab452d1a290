/*
 * Holds the eight-byte marker, the ASCII letters of mchannel, that V1Helper.isMagicMatched
 * compares against.
 */
package com.m.channel.common;

public class ChannelConstant {

    /**
     * Ends the channel blocks written into the ZIP comment.
     */
    public static final byte[] MAGIC = {'m', 'c', 'h', 'a', 'n', 'n', 'e', 'l'};
}
