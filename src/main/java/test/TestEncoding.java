/*
 * Runs a P7 sign and verify and an envelope round trip on a fixed message encoded explicitly as
 * UTF-8, matching how Api decodes message bytes. It prints the signature, the verify result and
 * the Base64 envelope. It also prints whether the decrypted bytes equal the original, and then the
 * decrypted text.
 */
package test;

import com.quameto.ctid.security.bjca.Api;
import com.quameto.ctid.security.bjca.Base64Util;

import java.util.Arrays;

public class TestEncoding {

    public static void main(String[] args) throws Exception {
        Base64Util base64Util = new Base64Util();
        byte[] msg = "测试".getBytes("UTF-8");
        String keyID = "ywzd213/5900201905280440";
        String signCert = "MIIBezCCAR+gAwIBAgIIUDOab8TwDC8wDAYIKoEcz1UBg3UFADAxMQswCQYDVQQGEwJDTjERMA8GA1UEChMIR0xDVElEMDExDzANBgNVBAMTBkdMQ0EwMTAeFw0xOTAxMTEwNTI5MjFaFw0yNDAxMTAwNTI5MjFaMEExCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhHTENUSUQwMTENMAsGA1UECxMEU0lHTjEQMA4GA1UEAxMHeXd6ZDIxMzBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABMrjXmMHKS/F1Ng5Xmm0J983yRutuHuo9RcreJ5h7PaBFJQTJ1eKRTLLr8Aw01YI5OI9qYhKXQswf5PMtU5loNOjDzANMAsGA1UdDwQEAwIGwDAMBggqgRzPVQGDdQUAA0gAMEUCIF/hdm7oYkrRrXiBsIx2n9/pQyNh9JPzUCXwDP38DAkfAiEA0b2/Vh2IXsp9IF5+5XUxM1gG+ejtyNggrTURQgkEbU8=";
        String encCert = "MIIBFjCBvaADAgECAgVys9p9ljAKBggqgRzPVQGDdTASMRAwDgYDVQQDDAd5d3pkMjEzMCAXDTI0MDEwMTAwMDAwMFoYDzIwNTAwMTAxMDAwMDAwWjASMRAwDgYDVQQDDAd5d3pkMjEzMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAECtSAFbp0U95xEoRz3j3OI2ywJZLMkR/EK1N2DAIoesDss140BDBUJUs5ghg7rZfBojZHKsse8zDu2bQGosTQiDAKBggqgRzPVQGDdQNIADBFAiEAn/4oS41EJbOZgSq+ljxcuPY/ZNifASyEvRTBx7R2sEoCIElLiHhaobc749fCb8XszJ0nvKfok0tdH//kb4htq0/A";

        Api.initConnection(keyID);
        byte[] p7Sign = Api.p7Sign(msg, keyID);
        System.out.println("p7Sign=" + new String(p7Sign));
        String p7SignStr = new String(p7Sign);
        // p7Sign yields the bytes of Base64 text, so they are decoded back to binary, because
        // p7SignVerify encodes its sign argument again.
        boolean verifyRes = Api.p7SignVerify(msg, base64Util.BJS_DecodeBase64(p7SignStr));
        System.out.println("p7Verify=" + verifyRes);

        byte[] p7Enc = Api.encryptEnvelope(msg, encCert);
        System.out.println(base64Util.BJS_EncodeBase64(p7Enc));
        // p7Enc holds the raw envelope bytes returned by encryptEnvelope, which is the form
        // decryptEnvelope expects.
        byte[] plain = Api.decryptEnvelope(p7Enc, keyID);
        System.out.println(Arrays.equals(msg, plain));
        System.out.println(new String(plain, "UTF-8"));
    }

}
