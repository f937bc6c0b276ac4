/*
 * Exercises a certificate device through `XTXAppCom` and prints every result so a run can be read
 * from the console. `main` registers this object for device insert and remove events, then works
 * through a fixed sequence: list the users, log in, choose a signing algorithm, and export the
 * exchange and signing certificates. It goes on to sign and verify in P1 form (with both a
 * `String` and a `char[]` input), validate a certificate, and sign and verify in P7 form. Last it
 * sets an encryption method and does an encrypt and decrypt round trip. The field `certid_` is
 * state shared between the event callback and the helper test methods. Any `Exception` stops the
 * sequence, and the instance is then terminated.
 */
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.bjca.xtxapp.ActivexEventListener;
import org.bjca.xtxapp.XTXAppCom;

/**
 * Implementing the listener lets `XTXAppCom.registerEvent` call `OnDeviceChange` on this object
 * when a device is inserted or removed.
 */
public class Testkey implements ActivexEventListener {
    /**
     * This field is written by `OnDeviceChange` and `testUserList` and read by the two login test
     * methods. It stays null until one of the writers has run.
     */
    String certid_;
//    注册设备插拔回调：在程序中添加此函数
    public void OnDeviceChange()
    {
        // After a device event the code lists the users again and keeps the first certificate id.
        // An empty list makes `get(0)` throw; the catch below absorbs that and leaves `certid_`
        // unchanged.
        System.out.println("USBKey event occured!");
        //重新枚举证书时，函数如下：
        try
        {
            XTXAppCom xam = new XTXAppCom();
            String ulist = xam.SOF_GetUserList();
            ArrayList al = xam.getCertIdList(ulist);
            certid_ = (String)al.get(0);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The PIN is read from the `bjca.pin` system property. If that property is not set, the value
     * is null and is passed to `SOF_Login` as it is.
     */
    String userpassed_ = System.getProperty("bjca.pin");
    /**
     * Logs in, then encrypts "123" to the exported exchange certificate and decrypts it with the
     * same certificate id. This relies on `certid_` having been set first.
     */
    void testEncryptData(XTXAppCom appcom_) {
        //数字证书登录
        appcom_.SOF_Login(certid_, userpassed_);

        //导出加密证书
        String uc = appcom_.SOF_ExportExChangeUserCert(certid_);
        String indata = "123";
        // The encryption method is set before `SOF_EncryptData` so that it applies to that call.
        appcom_.SOF_SetEncryptMethod(257L);
        String sd = appcom_.SOF_EncryptData(uc, indata);
        System.out.println("Encrypted Data: "+sd);
        String dd = appcom_.SOF_DecryptData(certid_, sd);
        System.out.println("Decrypted Data: "+dd);
    }

    /**
     * Only performs the login with the shared id and PIN.
     */
    void testSymmEncryptData(XTXAppCom appcom_) {
        //数字证书登录
        appcom_.SOF_Login(certid_, userpassed_);
    }

    /**
     * Prints the raw user list and calls `getCertNameList`, whose result is discarded. It then
     * stores the first certificate id in `certid_` for the other helper methods.
     */
    void testUserList(XTXAppCom xam) {
        String ulist = xam.SOF_GetUserList();
        System.out.println("User Cert List: "+ulist);
        xam.getCertNameList(ulist);
        ArrayList al = xam.getCertIdList(ulist);
        certid_ = (String)al.get(0);
        System.out.println("getCertIdList: " + certid_);
    }

    public static void main(String[] args) {
        Testkey tac = new Testkey();
        //注册设备插拔回调
        XTXAppCom.registerEvent(tac);

        try {
            XTXAppCom xam = new XTXAppCom();
            System.out.println("IsDeviceExist:");
            System.out.println(xam.SOF_GetVersion());
            //用户枚举
            String certid = (String) xam.getCertIdList(xam.SOF_GetUserList()).get(0);
            System.out.println("certid=" + certid);

            //数字证书登陆
            System.out.println(xam.SOF_Login(certid, tac.userpassed_));
            tac.testUserList(xam);

            //设置签名算法！
            boolean p = xam.SetUserConfig(16L, "SM2");

            System.out.println(p);
//数字证书分加密证书（加密解密时使用）和签名证书（签名验签）
            String cert = xam.SOF_ExportExChangeUserCert(certid);
            System.out.println("encrypt=" + cert);

            // 用户签名证书
            String cert1 = xam.SOF_ExportUserCert(certid);
            System.out.println("signcert=" + cert1);

            //p1 sign！
            String signRes = xam.SOF_SignData(certid, "111");
            System.out.println("sign=" + signRes);

//        p1 verify 验签
            boolean rr = xam.SOF_VerifySignedData(cert1, "111", signRes);
            System.out.println("p1signv=" + rr);
            // The same text is signed again as a `char[]`. `data1` is built the same way and
            // compared with `data`, which shows that the conversion gives equal arrays for equal
            // input.
            char[] data = getChars("111".getBytes());
            String p1char = xam.SOF_SignData(certid, data);
            char[] data1 = getChars("111".getBytes());
            System.out.println("char=" + Arrays.equals(data,data1));
            boolean rrr = xam.SOF_VerifySignedData(cert1, (data), p1char);
            System.out.println("p1signvchar=" + rrr);
            //验证证书
            String validCert = "MIIE9jCCA96gAwIBAgIKLCAAAAAAAAI/qjANBgkqhkiG9w0BAQsFADA6MQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTENMAsGA1UEAwwEQkpDQTAeFw0xODA5MDkxNjAwMDBaFw0xODEyMTAxNTU5NTlaMCMxCzAJBgNVBAYTAkNOMRQwEgYDVQQDDAsxMTEo5rWL6K+VKTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKtOPOLUwLd/hZEfoCNzj3MIkD+HeJCRE9IdXKxV7GfJQlX+BiafSuAkxdYuJzp0m0H6eFZdqkf+XYeIjZ7kjBqCX4QUxCdEA4+1OzttgBAiJ7riLqTHRl25XObUhqe0OFRWA1laMVun4V+kCUEqfHSrUZLZ/V6iMPZAiKfXrrLxZTt7wKJ+5Lma+wfiwBOs8oP+lmUOwgYWWt73W1nGGngkLfPJUp/ZOJ7MoLxJd8c2MOKJBO1fYYl4YDhzFe/vOGc69Dj3NJeODGHrhcwOtuK2UHkaVRqdkzThfxXt/rf80deEYMdQgF1MtBKmABCFgBJ2I/T1QlRRkaZIozRna7cCAwEAAaOCAhMwggIPMB8GA1UdIwQYMBaAFMHOKGgYXY6DM/GVqgjDPYoImp12MB0GA1UdDgQWBBRKtisQMDwpV4++2DdGMzHG7Qv6izALBgNVHQ8EBAMCBsAwgZUGA1UdHwSBjTCBijBUoFKgUKROMEwxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMQ0wCwYDVQQDDARCSkNBMRAwDgYDVQQDEwdjYTJjcmwxMDKgMKAuhixodHRwOi8vbGRhcC5iamNhLm9yZy5jbi9jcmwvYmpjYS9jYTJjcmwxLmNybDAJBgNVHRMEAjAAMBEGCWCGSAGG+EIBAQQEAwIA/zASBgUqVgsHAQQJU0YxMTE4ODg5MBIGBSpWCwcIBAlTRjExMTg4ODkwFQYIYIZIAYb4RAIECVNGMTExODg4OTAbBggqVoZIAYEwAQQPMTAyMDAwMTAwMTgzMTg4MBoGCiqBHIbvMgIBBAEEDDFCQFNGMTExODg4OTAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MA8GBSpWFQEBBAYxMDAwODYwQAYDVR0gBDkwNzA1BgkqgRyG7zICAgEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwEwYKKoEchu8yAgEBHgQFDAM4ODgwDQYJKoZIhvcNAQELBQADggEBAKPnbOn0BYtDDxQ1Wl+1d1QReyL07zeYSABsNUIuruhQKe4Srmc16iNYlldrRVPAbRDjpPz6xAlwTpYi1dNTDMt5//Kxkjb/3EpKoWOC7Aa+Qreu/HuIG/8wMRQNka0TBfSkHyRfPuMp+XeIntgqY2+hJY8r9mEfopYcqAssu5SEt/0H9HASCtcBZs8x5gFPmqYEsImcRZT4ziio7kj/q8EmCHnOrJHQoPvWrO59V3LCM55e5uPTOL0YDy3xcKXWkyza0gXb6eo+FFtU7dl9WZw8PVgjhgvAbFFNSPNd6s5bqHnaVIX7MjJ+oLFuUTXpcs0LkiyvquYjy7tHsFysAgU=";
            // Validation returns a numeric result code, which is printed without interpretation.
            long validRes = xam.SOF_ValidateCert(validCert);

            System.out.println("validCert=" + validRes);

//p7 sign 签名
            short flag = 1;
            // The short `flag` is passed as the first argument of the P7 signing call.
            String p7 = xam.SOF_SignMessage(flag, certid, "hello");
            System.out.println("p7=" + p7);

//        p7 verify 验签
            boolean ret = xam.SOF_VerifySignedMessage(p7, "hello");
            System.out.println("p7v=" + ret);


            // The method is set and then read back on the next line, so the printed value shows
            // what the device accepted.
            xam.SOF_SetEncryptMethod(1025L);
            long encryptalg = xam.SOF_GetEncryptMethod();
            System.out.println("encryptalg= " + encryptalg);

//加密
            String envelopCert = "MIIBejCCAR6gAwIBAgIIf3rBKuJQKc8wDAYIKoEcz1UBg3UFADAxMQswCQYDVQQGEwJDTjERMA8GA1UEChMIR0xDVElEMDExDzANBgNVBAMTBkdMQ0EwMTAeFw0xNTEwMTIwNzA3MjJaFw0yMDEwMTAwNzA3MjJaMEAxCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhHTENUSUQwMTENMAsGA1UECxMEU0lHTjEPMA0GA1UEAxMGUlpGVzAxMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEKw83VckU2cYctP5rX7HRpoOz03Cg4kzR6St/gKcyN0GNHZsrQrCMwWdI9NS2KDjs6RGTVBpDK5QN5R1F8BOMG6MPMA0wCwYDVR0PBAQDAgQwMAwGCCqBHM9VAYN1BQADSAAwRQIhAPJ5hwmhhP7mhifGjDatcXt4D2oUM0yilBlnRIa6tcX7AiADp3c4841BP+yaeTNoKBj+AEH6nYZ4ITtHkCKkw9ARBw==";
            // Encrypts to the exchange certificate exported for `certid` and then decrypts with
            // that same id, completing the round trip on one certificate.
            String eeString = xam.SOF_EncryptData(cert, "hello");
            System.out.println("enc=" + eeString);

            String deString = xam.SOF_DecryptData(certid, eeString);
            System.out.println("de=" + deString);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // This line sits after the try/catch, so it runs whether or not an `Exception` was caught.
        XTXAppCom.terminateInstance();
    }
    /**
     * Copies the chars into a buffer and flips it so the encoder reads from the start. It returns
     * the encoded buffer's backing array, not a trimmed copy.
     */
    private static byte[] getBytes(char[]chars) {
        Charset cs = Charset.forName ("UTF-8");
        CharBuffer cb = CharBuffer.allocate (chars.length);
        cb.put (chars);
        cb.flip ();
        ByteBuffer bb = cs.encode (cb);

        return bb.array();
    }

    /**
     * Mirrors `getBytes`: it wraps the bytes, flips the buffer, decodes it as UTF-8 and returns
     * the `CharBuffer`'s backing array.
     */
    private static char[] getChars ( byte[]bytes ) {
        Charset cs = Charset.forName ("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate (bytes.length);
        bb.put (bytes);
        bb.flip ();
        CharBuffer cb = cs.decode (bb);

        return cb.array();
    }
}
