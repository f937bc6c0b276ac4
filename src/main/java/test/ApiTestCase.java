/*
 * Runs one pass against a connected device. It logs in with a certificate ID, signs a fixed
 * message in P1 and P7 form, and verifies each signature. It then wraps the message in an
 * envelope, unwraps it, and prints each result. Verification takes decoded signatures, so each
 * printed signature string is passed through BJS_DecodeBase64 first.
 */
package test;

import com.quameto.ctid.security.bjca.Api;
import com.quameto.ctid.security.bjca.Base64Util;

import java.util.Arrays;

public class ApiTestCase {
    /**
     * getBytes() without a charset uses the platform default, while Api decodes message bytes as
     * UTF-8.
     */
    private static final byte[] msgBytes = "123\u5a34\u5b2d\u762fKey".getBytes();
    private static Base64Util base64Util = new Base64Util();

    /**
     * 签名测试
     *
     * @param args
     */
    public static void main(String[] args) {
        // 签名证书certId
        String signCertID = "TestSM2/5900201811000007";
        Api.initConnection(signCertID);
        byte[] p1Sign = Api.p1Sign(msgBytes, signCertID);
        System.out.println(p1Sign.length);
        String p1SignStr = new String(p1Sign);
        System.out.println("P1 Sign:" + p1SignStr);
        String signCert = "MIIBFjCBvaADAgECAgVyquKLBjAKBggqgRzPVQGDdTASMRAwDgYDVQQDDAd5d3pkMTQ4MCAXDTI0MDEwMTAwMDAwMFoYDzIwNTAwMTAxMDAwMDAwWjASMRAwDgYDVQQDDAd5d3pkMTQ4MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEhnxKLF7KWr2zmCNwOTc3TBszmqytLhslLD36cVPPHp7ZtKKFL0TvfFVN5N1g3fSFmV6W1+eTocNe4gXCI4Id6TAKBggqgRzPVQGDdQNIADBFAiBlicDol+ZB8JADAlGmAXAAN/GbC6/SLrJ/bzAvq6+86AIhAK2lGhMOmGmCYiZonnOXICww2nQLXEapB0VC5vpEW+5t";
        boolean verifyP1Res = Api.p1SignVerify(msgBytes, base64Util.BJS_DecodeBase64(p1SignStr), signCert);
        System.out.println("P1 Verify:" + verifyP1Res);
        byte[] p7Sign = Api.p7Sign(msgBytes, signCertID);
        String p7SignStr = new String(p7Sign);
        System.out.println("P7 Sign:" + p7SignStr);
        boolean verifyP7Res = Api.p7SignVerify(msgBytes, base64Util.BJS_DecodeBase64(p7SignStr));
        System.out.println("P7 Verify:" + verifyP7Res);

        String encCert = "MIIBFjCBvaADAgECAgVysrhZLTAKBggqgRzPVQGDdTASMRAwDgYDVQQDDAd5d3pkMTQ4MCAXDTI0MDEwMTAwMDAwMFoYDzIwNTAwMTAxMDAwMDAwWjASMRAwDgYDVQQDDAd5d3pkMTQ4MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEawmFcnqy/LW7N69VfkMC1ZMQ5s1buSoxlyEIz81av+wQPERDyLvEZQRlgwYZK6WDzEB3xxWfCRWR/kEguQCAsDAKBggqgRzPVQGDdQNIADBFAiBur0FhyQ+1+U6342pVUgOiZWLhb3Y69VSJqxTqP1rJ2AIhALoQYL3DLZ9CIht4IEQZHiZsH/sWcXUqDMHsKQjxzE8T";
        // The envelope is made with encCert, a Base64 certificate string passed as the certificate
        // ID argument; the binary result is re-encoded only for printing.
        byte[] encData = Api.encryptEnvelope(msgBytes, encCert);
        String encDataStr = base64Util.BJS_EncodeBase64(encData);
        System.out.println("P7 Encode:" + encDataStr);

        // Decryption uses the logged-in key's certificate ID, and the last line prints whether the
        // round trip returned exactly msgBytes.
        byte[] decData = Api.decryptEnvelope(encData, signCertID);
        System.out.println("P7 Decode:" + new String(decData));
        System.out.println("P7 Decode:" + Arrays.equals(decData, msgBytes));
    }
}
