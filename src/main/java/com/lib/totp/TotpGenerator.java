package com.lib.totp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time code (RFC 6238): HMAC-SHA1 over the number of 30-second steps since
 * 1970-01-01 UTC, truncated to 6 decimal digits.
 * The time is the device clock corrected to the server clock: timeDiff is device minus server in
 * seconds, as stored in ServerTimeDiff.
 */
public class TotpGenerator {

    private static final int TIME_STEP_SECONDS = 30;
    private static final int DIGITS = 6;

    private String secretKey;
    private long timeDiff;

    public TotpGenerator(String secretKey, long timeDiff) {
        this.secretKey = secretKey;
        this.timeDiff = timeDiff;
    }

    /**
     * The code for the current step, zero-padded to 6 digits, e.g. "004211". Returns "" when the
     * secret is missing or cannot be used as a key.
     */
    public String getCode() {
        long serverSeconds = System.currentTimeMillis() / 1000 - timeDiff;
        return getCode(serverSeconds / TIME_STEP_SECONDS);
    }

    private String getCode(long step) {
        if (secretKey == null) {
            return "";
        }
        try {
            byte[] key = Base32String.decode(secretKey);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());

            // dynamic truncation: the low 4 bits of the last byte pick where the 31-bit number starts
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24)
                    | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8)
                    | (hash[offset + 3] & 0xff);
            int otp = binary % 1000000;

            String code = Integer.toString(otp);
            while (code.length() < DIGITS) {
                code = "0" + code;
            }
            return code;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
