package com.kd.SmartTokRus.server;

/** Test input from the byte layouts: "0A 1B" gives {0x0A, 0x1B}; length pads with zero bytes. */
final class Hex {
    static byte[] bytes(String hex, int length) {
        String s = hex.replace(" ", "");
        byte[] b = new byte[Math.max(length, s.length() / 2)];
        for (int i = 0; i < s.length() / 2; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] bytes(String hex) {
        return bytes(hex, 0);
    }
}
