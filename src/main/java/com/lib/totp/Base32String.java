package com.lib.totp;

import java.util.Locale;

/**
 * Base-32 text for the check-in code.
 * Numbers are written in positional base 32 with the digits 0-9A-V (the RFC 4648 "base32hex"
 * alphabet), so "0" pads a value without changing it: 31 is "V", 32 is "10".
 * The member's secret key comes from the server in the RFC 4648 base32 alphabet (A-Z, 2-7).
 */
public class Base32String {

    private static final String SECRET_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String encode(long value) {
        return Long.toString(value, 32).toUpperCase(Locale.US);
    }

    public static String encode(int value) {
        return encode((long) value);
    }

    /**
     * Decodes an RFC 4648 base32 secret to its bytes. Case, spaces, dashes and '=' padding are
     * ignored; trailing bits that do not fill a byte are dropped.
     */
    public static byte[] decode(String encoded) {
        String s = encoded.toUpperCase(Locale.US).replace("=", "").replace(" ", "").replace("-", "");
        byte[] out = new byte[s.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int index = 0;
        for (int i = 0; i < s.length(); i++) {
            int val = SECRET_ALPHABET.indexOf(s.charAt(i));
            if (val < 0) {
                throw new IllegalArgumentException("Illegal base32 character: " + s.charAt(i));
            }
            buffer = (buffer << 5) | val;
            bits += 5;
            if (bits >= 8) {
                out[index++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
