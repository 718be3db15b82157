/*
 * Writes a short or an int as big-endian bytes, most significant first.
 */
package com.nd.dianjin.webservice;

/**
 * 把数值转成高位在前的字节数组（网络字节序）
 */
public class FormatTransfer {

    public static byte[] toHH(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n >> 8);
        b[1] = (byte) n;
        return b;
    }

    /**
     * Example: 0x01020304 becomes {1, 2, 3, 4}; each cast keeps the low eight bits.
     */
    public static byte[] toHH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n >> 24);
        b[1] = (byte) (n >> 16);
        b[2] = (byte) (n >> 8);
        b[3] = (byte) n;
        return b;
    }
}
