/*
 * Checks Base64Util in three ways: length-limited array encoding, a stream encode/decode round
 * trip, and malformed input.
 */
package com.quameto.ctid.security.bjca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class Base64UtilTest {
    private final Base64Util base64Util = new Base64Util();

    @Test
    public void encodesOnlyLenBytes() {
        // Only the first 2 bytes, "he", are encoded. Those 2 bytes give 3 Base64 characters plus
        // one '=' of padding.
        assertEquals("aGU=", base64Util.BJS_EncodeBase64("hello".getBytes(), 2));
    }

    @Test
    public void streamCodersRoundTrip() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // Values of i * 7 above 127 wrap to negative when cast to byte, so the data covers
            // more than ASCII.
            data[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        base64Util.base64Encode(new ByteArrayInputStream(data), encoded);
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        base64Util.base64Decode(new ByteArrayInputStream(encoded.toByteArray()), decoded);
        assertArrayEquals(data, decoded.toByteArray());
    }

    @Test
    public void brokenBase64DecodesToNull() {
        // One character is shorter than a Base64 group, and the decoder is expected to return null
        // rather than throw.
        assertNull(base64Util.BJS_DecodeBase64("Q"));
    }
}
