package com.lib.totp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TotpGeneratorTest {

    /** RFC 6238's SHA-1 secret "12345678901234567890" in base32. */
    private static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    /** The generator for a phone whose clock differs from the server's so that the server now reads serverSeconds. */
    private static String codeAtServerTime(String secret, long serverSeconds) {
        return new TotpGenerator(secret, System.currentTimeMillis() / 1000 - serverSeconds).getCode();
    }

    @Test
    public void codeIsTheRfc6238CodeOfTheSecretForTheThirtySecondStepOfServerTime() {
        // the RFC's SHA-1 values cut to 6 digits, zero-padded
        assertEquals("287082", codeAtServerTime(RFC_SECRET, 31));
        assertEquals("050471", codeAtServerTime(RFC_SECRET, 1111111111));
        assertEquals("005924", codeAtServerTime(RFC_SECRET, 1234567890));
        assertEquals("279037", codeAtServerTime(RFC_SECRET, 2000000000));

        // the same within a step, another in the next step
        assertEquals(codeAtServerTime(RFC_SECRET, 1234567890), codeAtServerTime(RFC_SECRET, 1234567900));
        assertNotEquals(codeAtServerTime(RFC_SECRET, 1234567890), codeAtServerTime(RFC_SECRET, 1234567920));

        // another secret, another code
        assertNotEquals(codeAtServerTime(RFC_SECRET, 1234567890), codeAtServerTime("JBSWY3DPEHPK3PXP", 1234567890));
    }
}
