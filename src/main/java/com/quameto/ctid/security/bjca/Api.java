/*
 * Wraps one shared static XTXAppCom session for signing, verifying and digital-envelope calls.
 * initConnection must run first: it creates xam, logs in with the certificate ID and the PIN from
 * bjca.pin, and applies the settings. The static methods call through xam, which is null until
 * then. Signatures come back as the bytes of the text xam returns, while envelopes come back as
 * decoded binary.
 */
package com.quameto.ctid.security.bjca;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.bjca.xtxapp.ActivexEventListener;
import org.bjca.xtxapp.XTXAppCom;

public class Api implements ActivexEventListener {
    /**
     * 密码（系统属性 bjca.pin）
     */
    String userpassed_ = System.getProperty("bjca.pin");

    /**
     * 设备变更后取到的第一个证书ID
     */
    String certid_;

    /**
     * Shared by every static method and replaced on each initConnection call.
     */
    static XTXAppCom xam = null;

    public static void initConnection(String certID) {
        Api api = new Api();
        XTXAppCom.registerEvent(api);
        try {
            xam = new XTXAppCom();
            xam.SOF_Login(certID, api.userpassed_);
            //设置SM2密钥
            xam.SetUserConfig(16L, "SM2");
            //SM2密钥计算
            xam.SOF_SetEncryptMethod(1025L);
            //设置编码格式
            xam.SetUserConfig(14L, "UTF-8");
        } catch (Exception e) {
            // Failures, including a failed login, are printed and not rethrown, so the caller
            // cannot tell whether setup completed.
            e.printStackTrace();
        }
    }

    /**
     * 传入被签名的原文，返回签名数据
     *
     * @param msg    签名原文
     * @param certID 输入证书的certID
     * @return 返回签名后的base64数据
     */
    public static byte[] p1Sign(byte[] msg, String certID) {
        char[] indata = getChars(msg);
        String signv = xam.SOF_SignData(certID, indata);
        byte[] signData = null;
        try {
            // The result is the UTF-8 bytes of the signature string xam returned, not decoded
            // binary; callers decode it with BJS_DecodeBase64 before verifying.
            signData = signv.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signData;
    }

    /**
     * 验证签名
     *
     * @param msg  签名原文
     * @param sign 签名
     * @param cert 签名证书
     * @return
     */
    public static boolean p1SignVerify(byte[] msg, byte[] sign, String cert) {
        boolean verifyRes = false;
        char[] indata = getChars(msg);
        Base64Util base64Util = new Base64Util();
        // sign is expected in decoded binary form and is Base64-encoded here, the reverse of what
        // p1Sign returns.
        String signature = base64Util.BJS_EncodeBase64(sign);
        verifyRes = xam.SOF_VerifySignedData(cert, indata, signature);
        return verifyRes;
    }

    /**
     * 传入被签名的原文，返回签名数据(Base64编码)
     * @param msg 待签名数据
     * @param certID 签名证书ID
     * @return
     */
    public static byte[] p7Sign(byte[] msg, String certID) {
        char[] indata = getChars(msg);
        byte[] signData = null;
        short flag = 1;
        String signv = xam.SOF_SignMessage(flag, certID, indata);
        try {
            signData = signv.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signData;
    }

    /**
     * 验证P7_sign
     * @param msg 原文
     * @param sign P7格式基于Base64编码的签名
     * @return
     */
    public static boolean p7SignVerify(byte[] msg, byte[] sign) {
        boolean result = false;
        char[] indata = getChars(msg);
        Base64Util base64Util = new Base64Util();
        String signature = base64Util.BJS_EncodeBase64(sign);
        result = xam.SOF_VerifySignedMessage(signature, indata);
        return result;
    }

    /**
     * 加密数字信封
     *
     * @param msg            加密的对象
     * @param envelopeCertID 加密的证书
     * @return
     */
    public static byte[] encryptEnvelope(byte[] msg, String envelopeCertID) {
        byte[] encodeEnvelopedData = null;
        String str = null;
        try {
            str = new String(msg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String envelope = xam.SOF_EncryptData(envelopeCertID, str.toCharArray());
        Base64Util base64Util = new Base64Util();
        // The envelope text from xam is decoded to raw bytes here; BJS_DecodeBase64 returns null
        // when decoding fails.
        encodeEnvelopedData = base64Util.BJS_DecodeBase64(envelope);
        return encodeEnvelopedData;
    }

    /**
     * 解密数字信封,返回解密后的原文
     *
     * @param msg            解密的字节流
     * @param envelopeCertID 解密的证书
     * @return
     */
    public static byte[] decryptEnvelope(byte[]  msg, String envelopeCertID) {
        byte[] decodeEnvelopedData = null;
        // Reverses encryptEnvelope's last step, so msg must be the raw envelope bytes that
        // encryptEnvelope returned.
        String indata = xam.BJS_EncodeBase64(msg);
        String deString =  xam.SOF_DecryptData(envelopeCertID, indata);
        try {
            decodeEnvelopedData = deString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeEnvelopedData;
    }


    /**
     * Called for the listener registered in initConnection. It uses its own local XTXAppCom, not
     * the static xam. If the user list is empty, get(0) throws, the exception is printed, and
     * certid_ keeps its old value.
     */
    public void OnDeviceChange() {
        System.out.println("USBKey event occured!");
        try {
            XTXAppCom xam = new XTXAppCom();
            String ulist = xam.SOF_GetUserList();
            ArrayList al = xam.getCertIdList(ulist);
            certid_ = (String) al.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] getBytes(char[] chars) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(chars.length);
        cb.put(chars);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);

        return bb.array();
    }

    /**
     * Decodes the bytes as UTF-8, replacing malformed sequences instead of failing; for example,
     * the two bytes 0xC3 0xA9 yield one char, é.
     */
    private static char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);

        // only the decoded chars, not the whole backing array
        char[] chars = new char[cb.remaining()];
        cb.get(chars);
        return chars;
    }

}
