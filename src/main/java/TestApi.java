/*
 * Runs one end-to-end pass over the certificate API in `Api` and prints each result. It opens a
 * connection for a single certificate id, then signs "hello" twice, once in the P1 form and once
 * in the P7 form. Each signature is verified right after it is made. It then seals a short text in
 * an envelope for a Base64 certificate and opens it again with the device certificate id. Every
 * later `Api` call runs after `initConnection`, and the verify and decrypt steps take the output
 * of the step just before them.
 */
import com.quameto.ctid.security.bjca.Api;
import com.quameto.ctid.security.bjca.Base64Util;

import java.io.UnsupportedEncodingException;

public class TestApi {

    public static void main(String[] args) throws UnsupportedEncodingException {
        // One helper does every Base64 step here: it decodes both signatures before they are
        // verified and encodes the envelope for printing.
        Base64Util base64Util = new Base64Util();
        // The same id is used for the connection, for both signing calls and for envelope
        // decryption, so all of these work on one certificate.
        String certID  = "TestSM2/5900201811000007";//sm2

//        init
        Api.initConnection(certID);
//        p1 sign
        byte[] msg = null;
        // `UTF-8` is a charset every Java runtime must support, so this catch is not expected to
        // run. If it did, `msg` would stay null and would be passed on to `p1Sign`.
        try {
            msg = "hello".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the signature length is printed, as a quick check that signing returned data.
        byte[] sign =  Api.p1Sign(msg,certID);
        System.out.println("p1 = "+sign.length);

        //p1 verify
        String signbase64 = null;
        try {
            signbase64 = new String(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The verifier gets its public key from this certificate string, not from `certID`.
        String cert = "MIIBFjCBvaADAgECAgVyquKLBjAKBggqgRzPVQGDdTASMRAwDgYDVQQDDAd5d3pkMTQ4MCAXDTI0MDEwMTAwMDAwMFoYDzIwNTAwMTAxMDAwMDAwWjASMRAwDgYDVQQDDAd5d3pkMTQ4MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEhnxKLF7KWr2zmCNwOTc3TBszmqytLhslLD36cVPPHp7ZtKKFL0TvfFVN5N1g3fSFmV6W1+eTocNe4gXCI4Id6TAKBggqgRzPVQGDdQNIADBFAiBlicDol+ZB8JADAlGmAXAAN/GbC6/SLrJ/bzAvq6+86AIhAK2lGhMOmGmCYiZonnOXICww2nQLXEapB0VC5vpEW+5t";
        // The check is given the original message bytes, the signature after Base64 decoding and
        // the certificate text.
        boolean p1v = Api.p1SignVerify(msg,base64Util.BJS_DecodeBase64(signbase64),cert);
        System.out.println("p1v = "+p1v);
//        P7 sign
        byte[] p7sign = Api.p7Sign(msg,certID);
        System.out.println("p7sign = "+p7sign.length);
        //p7 verify
        String signP7base64 = new String(p7sign);
        System.out.println(signP7base64);
        boolean p7v = Api.p7SignVerify(msg,base64Util.BJS_DecodeBase64(signP7base64));
        System.out.println("p7v = "+p7v);

//        encrypt/decrypt
        String encryptCert = "MIIBezCCAR+gAwIBAgIIFWsbpGdi0L4wDAYIKoEcz1UBg3UFADAxMQswCQYDVQQGEwJDTjERMA8GA1UEChMIR0xDVElEMDExDzANBgNVBAMTBkdMQ0EwMTAeFw0xODA1MTcwNzI3NTRaFw0yMzA1MTYwNzI3NTRaMEExCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhHTENUSUQwMTENMAsGA1UECxMEU0lHTjEQMA4GA1UEAxMHeXd6ZDE0ODBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABMHamqbtsnAWHoBHSYE6H7EfeAA52NUZtaXD+KCFWHQ/dIRNss1dlFx31RUkXC7OkfLheAoRkgsRPcZq62c7I/ijDzANMAsGA1UdDwQEAwIEMDAMBggqgRzPVQGDdQUAA0gAMEUCIQDvZkFZ3hUlybHHJ46pSobDrcXmEAdv7j1ZLNQxmGp+wwIgVHgx1WcY5Vj/zMMx8ilOK2zFuijgP45fUbzK8UnsHfk=";
        String encryptCertYISUO = "MIIBejCCAR6gAwIBAgIIf3rBKuJQKc8wDAYIKoEcz1UBg3UFADAxMQswCQYDVQQGEwJDTjERMA8GA1UEChMIR0xDVElEMDExDzANBgNVBAMTBkdMQ0EwMTAeFw0xNTEwMTIwNzA3MjJaFw0yMDEwMTAwNzA3MjJaMEAxCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhHTENUSUQwMTENMAsGA1UECxMEU0lHTjEPMA0GA1UEAxMGUlpGVzAxMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEKw83VckU2cYctP5rX7HRpoOz03Cg4kzR6St/gKcyN0GNHZsrQrCMwWdI9NS2KDjs6RGTVBpDK5QN5R1F8BOMG6MPMA0wCwYDVR0PBAQDAgQwMAwGCCqBHM9VAYN1BQADSAAwRQIhAPJ5hwmhhP7mhifGjDatcXt4D2oUM0yilBlnRIa6tcX7AiADp3c4841BP+yaeTNoKBj+AEH6nYZ4ITtHkCKkw9ARBw==";
        String encryptCert148 = "MIIBFjCBvaADAgECAgVysrhZLTAKBggqgRzPVQGDdTASMRAwDgYDVQQDDAd5d3pkMTQ4MCAXDTI0MDEwMTAwMDAwMFoYDzIwNTAwMTAxMDAwMDAwWjASMRAwDgYDVQQDDAd5d3pkMTQ4MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEawmFcnqy/LW7N69VfkMC1ZMQ5s1buSoxlyEIz81av+wQPERDyLvEZQRlgwYZK6WDzEB3xxWfCRWR/kEguQCAsDAKBggqgRzPVQGDdQNIADBFAiBur0FhyQ+1+U6342pVUgOiZWLhb3Y69VSJqxTqP1rJ2AIhALoQYL3DLZ9CIht4IEQZHiZsH/sWcXUqDMHsKQjxzE8T";
        byte[] ori = {
                123, 34, 115, 70, 88, 88, 34, 58, 123, 34, 99, 83, 82, 81, 34, 58, 34, 34, 44, 34, 100, 78, 34, 58, 34, 34, 44, 34, 103, 77, 83, 70, 90, 72, 77, 34, 58, 34, 49, 49, 48, 49, 48, 49, 49, 57, 57, 48, 48, 49, 48, 49, 48, 48, 48, 48,
                34, 44, 34, 109, 90, 68, 77, 34, 58, 34, 34, 44, 34, 113, 70, 74, 71, 34, 58, 34, 34, 44, 34, 120, 66, 68, 77, 34, 58, 34, 34, 44, 34, 120, 77, 34, 58, 34, -25, -114, -117, -27, -80, -113, -26, -104, -114, 34, 44,
                34, 121, 88, 81, 74, 90, 82, 81, 34, 58, 34, 50, 48, 50, 53, 48, 50, 49, 49, 34, 44, 34, 121, 88, 81, 81, 83, 82, 81, 34, 58, 34, 50, 48, 49, 53, 48, 50, 49, 49, 34, 44, 34, 122, 90, 34, 58, 34, 34, 125,
                44, 34, 119, 90, 88, 88, 34, 58, 123, 34, 98, 117, 115, 105, 110, 101, 115, 115, 84, 121, 112, 101, 34, 58, 34, 116, 101, 115, 116, 34, 44, 34, 100, 101, 97, 108, 68, 97, 116, 101, 34, 58, 34, 50, 48, 49, 56,
                49, 50, 50, 48, 34, 44, 34, 118, 101, 110, 100, 101, 114, 78, 97, 109, 101, 34, 58, 34, 101, 120, 97, 109, 112, 108, 101, 118, 101, 110, 100, 111, 114, 34, 44, 34, 118, 101, 110, 100, 111, 114, 73, 112, 34, 58, 34, 34, 125, 44, 34, 122, 80, 34, 58, 123, 34, 119, 76, 84, 90, 80, 34, 58, 34, 34, 125, 125
        };
        ori = "fefefgg".getBytes();
        // The envelope is made for the public key in `encryptCert148`. The raw result bytes are
        // shown only after Base64 encoding on the next line.
        byte[] encodeEnvelopeData = Api.encryptEnvelope(ori,encryptCert148);
        System.out.println("ENC="+base64Util.BJS_EncodeBase64(encodeEnvelopeData));

        // Decryption is keyed by `certID`, so the original text comes back only when that
        // certificate's private key matches the public key in `encryptCert148`.
        byte[] decData = Api.decryptEnvelope(encodeEnvelopeData, certID);
        // This `String` uses the platform default charset, which decodes the ASCII test text
        // without loss.
        System.out.println("decrypt = "+new String(decData));

    }
}
