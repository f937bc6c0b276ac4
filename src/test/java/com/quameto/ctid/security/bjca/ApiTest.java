/*
 * Tests Api against the soft-token stub. Before each test, Api.initConnection logs in the
 * container CERT_ID, and each test then signs, verifies, seals or opens data through Api.
 * Signatures come back as Base64 text and are decoded with Base64Util before they are verified.
 * msg and changed differ only in the case of one letter, so every verifier must reject changed.
 * The tests expect failures as zero-length arrays.
 */
package com.quameto.ctid.security.bjca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.bjca.xtxapp.XTXAppCom;
import org.junit.Before;
import org.junit.Test;

/**
 * 通过 Api 与替身软令牌测试签名、验签与数字信封
 */
public class ApiTest {
    private static final String CERT_ID = "TestSM2/5900201811000007";
    private static final String OTHER_CERT_ID = "ywzd213/5900201905280440";
    private final byte[] msg = "测试Key".getBytes(StandardCharsets.UTF_8);
    private final byte[] changed = "测试key".getBytes(StandardCharsets.UTF_8);
    private final Base64Util base64Util = new Base64Util();

    @Before
    public void login() {
        Api.initConnection(CERT_ID);
    }

    @Test
    public void p1SignVerifies() {
        // A new XTXAppCom reads the same token file, and the stub checks no login before exporting
        // a certificate.
        String signCert = new XTXAppCom().SOF_ExportUserCert(CERT_ID);
        // The Base64 text is decoded because p1SignVerify is given the raw signature bytes.
        byte[] sign = base64Util.BJS_DecodeBase64(new String(Api.p1Sign(msg, CERT_ID)));
        assertTrue(Api.p1SignVerify(msg, sign, signCert));
        assertFalse(Api.p1SignVerify(changed, sign, signCert));
    }

    @Test
    public void loginUsesConfiguredPin() {
        // The old value is kept so that the finally block can restore it for the tests that
        // follow.
        String pin = System.getProperty("bjca.pin");
        System.setProperty("bjca.pin", "000000");
        try {
            Api.initConnection(CERT_ID);
            // With a wrong PIN the stub leaves the container logged out, so its private key is
            // refused and signing fails. Api is expected to turn that failure into an empty array.
            assertEquals(0, Api.p1Sign(msg, CERT_ID).length);
        } finally {
            System.setProperty("bjca.pin", pin);
        }
    }

    @Test
    public void p7SignVerifies() {
        byte[] sign = base64Util.BJS_DecodeBase64(new String(Api.p7Sign(msg, CERT_ID)));
        assertTrue(Api.p7SignVerify(msg, sign));
        assertFalse(Api.p7SignVerify(changed, sign));
    }

    @Test
    public void envelopeOpensOnlyForItsContainer() {
        // The envelope is sealed with the token's enc.cert, so only the matching enc.key of
        // CERT_ID can open it.
        byte[] envelope = Api.encryptEnvelope(msg, new XTXAppCom().SOF_ExportExChangeUserCert(CERT_ID));
        assertArrayEquals(msg, Api.decryptEnvelope(envelope, CERT_ID));
        Api.initConnection(OTHER_CERT_ID);
        // The key of OTHER_CERT_ID cannot unwrap the SM2-encrypted SM4 key, so the stub returns
        // empty text and Api is expected to return an empty array.
        assertEquals(0, Api.decryptEnvelope(envelope, OTHER_CERT_ID).length);
    }

    @Test
    public void deviceChangeTakesFirstCertId() {
        Api api = new Api();
        api.OnDeviceChange();
        // The test passes only while OnDeviceChange leaves certid_ equal to CERT_ID, which the
        // test name ties to the first certificate ID in the token.
        assertEquals(CERT_ID, api.certid_);
    }
}
