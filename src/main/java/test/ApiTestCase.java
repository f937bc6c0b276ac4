package test;

import com.quameto.ctid.security.bjca.Api;
import com.quameto.ctid.security.bjca.Base64Util;

import java.util.Arrays;

public class ApiTestCase {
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
        String signCert = "MIIBfDCCAR+gAwIBAgIIaZzgGUWVyUMwDAYIKoEcz1UBg3UFADAxMQswCQYDVQQGEwJDTjERMA8GA1UEChMIR0xDVElEMDExDzANBgNVBAMTBkdMQ0EwMTAeFw0xODA1MTcwNzI3NTRaFw0yMzA1MTYwNzI3NTRaMEExCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhHTENUSUQwMTENMAsGA1UECxMEU0lHTjEQMA4GA1UEAxMHeXd6ZDE0ODBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABPrIoP41X686K4qwMT0XS9mh0frO+w4nQjF/usJS4KuU72SlWzV0rGGvT7HMHSut7b4AUp0JXJQJ9gjhkAlie/GjDzANMAsGA1UdDwQEAwIGwDAMBggqgRzPVQGDdQUAA0kAMEYCIQDoddEoNLj7xf65s7SYGG/EcqPya7kvWK9hzwMJPIytKwIhANAEybNd2zjs+Q47hOL7/ikL2ZHUr9YeW9CWjHyZuIBz";
        boolean verifyP1Res = Api.p1SignVerify(msgBytes, base64Util.BJS_DecodeBase64(p1SignStr), signCert);
        System.out.println("P1 Verify:" + verifyP1Res);
        byte[] p7Sign = Api.p7Sign(msgBytes, signCertID);
        String p7SignStr = new String(p7Sign);
        System.out.println("P7 Sign:" + p7SignStr);
        boolean verifyP7Res = Api.p7SignVerify(msgBytes, base64Util.BJS_DecodeBase64(p7SignStr));
        System.out.println("P7 Verify:" + verifyP7Res);

        String encCert = "MIIBezCCAR+gAwIBAgIIFWsbpGdi0L4wDAYIKoEcz1UBg3UFADAxMQswCQYDVQQGEwJDTjERMA8GA1UEChMIR0xDVElEMDExDzANBgNVBAMTBkdMQ0EwMTAeFw0xODA1MTcwNzI3NTRaFw0yMzA1MTYwNzI3NTRaMEExCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhHTENUSUQwMTENMAsGA1UECxMEU0lHTjEQMA4GA1UEAxMHeXd6ZDE0ODBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABMHamqbtsnAWHoBHSYE6H7EfeAA52NUZtaXD+KCFWHQ/dIRNss1dlFx31RUkXC7OkfLheAoRkgsRPcZq62c7I/ijDzANMAsGA1UdDwQEAwIEMDAMBggqgRzPVQGDdQUAA0gAMEUCIQDvZkFZ3hUlybHHJ46pSobDrcXmEAdv7j1ZLNQxmGp+wwIgVHgx1WcY5Vj/zMMx8ilOK2zFuijgP45fUbzK8UnsHfk=";
        byte[] encData = Api.encryptEnvelope(msgBytes, encCert);
        String encDataStr = base64Util.BJS_EncodeBase64(encData);
        System.out.println("P7 Encode:" + encDataStr);

        byte[] decData = Api.decryptEnvelope(encData, signCertID);
        System.out.println("P7 Decode:" + new String(decData));
        System.out.println("P7 Decode:" + Arrays.equals(decData, msgBytes));
    }
}
