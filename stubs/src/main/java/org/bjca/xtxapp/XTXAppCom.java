// 替身：BJCA XTXAppCom SDK 与 USB Key（真实部署使用 BJCA 的 SDK jar）。
// 容器、证书与私钥取自软令牌文件 stubs/token.properties（系统属性 xtxapp.token 可改路径），
// 密码运算由 bouncycastle 完成：SM3withSM2 签名、PKCS#7 签名、SM2 加密 SM4 密钥的数字信封。
// 失败时返回 ""、false 或负数。SOF_ValidateCert：0 在有效期内，-1 证书无法解析，-2 不在有效期内。
package org.bjca.xtxapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class XTXAppCom {
    /** SGD_SM4_ECB (GM/T 0006)，替身唯一支持的对称算法 */
    private static final long SGD_SM4_ECB = 1025L;
    /** 字符集配置项 */
    private static final long CONFIG_CHARSET = 14L;
    /** SM2 加密 16 字节 SM4 密钥的密文长度：C1(65) + C2(16) + C3(32) */
    private static final int ENCRYPTED_KEY_LENGTH = 113;
    private static final String SIGN_ALG = "SM3withSM2";

    private static volatile ActivexEventListener listener;
    private static Thread watcher;

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private final Properties token = new Properties();
    /** 容器的证书ID，按令牌中的顺序 */
    private final List<String> certIds = new ArrayList<>();
    private final Set<String> loggedIn = new HashSet<>();
    private final Map<Long, String> userConfig = new HashMap<>();
    private long encryptMethod = SGD_SM4_ECB;

    public XTXAppCom() {
        try (InputStream in = new FileInputStream(tokenFile())) {
            token.load(in);
        } catch (IOException e) {
            // 没有令牌文件：Key 已拔出，没有容器
        }
        for (int i = 1; token.getProperty(i + ".id") != null; i++) {
            certIds.add(token.getProperty(i + ".id"));
        }
    }

    public String SOF_GetVersion() {
        // This stub returns a fixed text, unlike the real SDK, which reports its installed client
        // version.
        return "XTXAppCom stand-in with soft token";
    }

    /**
     * 用户列表：每个容器一项 "名称|证书ID;"
     */
    public String SOF_GetUserList() {
        StringBuilder list = new StringBuilder();
        for (String certId : certIds) {
            list.append(container(certId, "name")).append('|').append(certId).append(';');
        }
        return list.toString();
    }

    public ArrayList<String> getCertIdList(String userList) {
        return userListField(userList, 1);
    }

    public ArrayList<String> getCertNameList(String userList) {
        return userListField(userList, 0);
    }

    public boolean SOF_Login(String certID, String pin) {
        boolean ok = pin != null && pin.equals(container(certID, "pin"));
        if (ok) {
            loggedIn.add(certID);
        }
        return ok;
    }

    public boolean SetUserConfig(long type, String value) {
        userConfig.put(type, value);
        return true;
    }

    public boolean SOF_SetEncryptMethod(long method) {
        encryptMethod = method;
        return true;
    }

    public long SOF_GetEncryptMethod() {
        return encryptMethod;
    }

    public String SOF_ExportUserCert(String certID) {
        return Objects.toString(container(certID, "sign.cert"), "");
    }

    public String SOF_ExportExChangeUserCert(String certID) {
        return Objects.toString(container(certID, "enc.cert"), "");
    }

    public String SOF_SignData(String certID, String inData) {
        return SOF_SignData(certID, inData.toCharArray());
    }

    public String SOF_SignData(String certID, char[] inData) {
        try {
            Signature signer = Signature.getInstance(SIGN_ALG, "BC");
            signer.initSign(privateKey(certID, "sign.key"));
            signer.update(bytes(inData));
            return BJS_EncodeBase64(signer.sign());
        } catch (Exception e) {
            return "";
        }
    }

    public boolean SOF_VerifySignedData(String cert, String inData, String signValue) {
        return SOF_VerifySignedData(cert, inData.toCharArray(), signValue);
    }

    public boolean SOF_VerifySignedData(String cert, char[] inData, String signValue) {
        try {
            Signature verifier = Signature.getInstance(SIGN_ALG, "BC");
            verifier.initVerify(certificate(cert));
            verifier.update(bytes(inData));
            return verifier.verify(decode(signValue));
        } catch (Exception e) {
            return false;
        }
    }

    public String SOF_SignMessage(short flag, String certID, String inData) {
        return SOF_SignMessage(flag, certID, inData.toCharArray());
    }

    /**
     * PKCS#7 签名，flag 为 1 时不带原文，为 0 时带原文
     */
    public String SOF_SignMessage(short flag, String certID, char[] inData) {
        try {
            X509Certificate cert = certificate(container(certID, "sign.cert"));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                    .build(new JcaContentSignerBuilder(SIGN_ALG).setProvider("BC").build(privateKey(certID, "sign.key")), cert));
            generator.addCertificate(new JcaX509CertificateHolder(cert));
            return BJS_EncodeBase64(generator.generate(new CMSProcessableByteArray(bytes(inData)), flag == 0).getEncoded());
        } catch (Exception e) {
            return "";
        }
    }

    public boolean SOF_VerifySignedMessage(String signedMessage, String inData) {
        return SOF_VerifySignedMessage(signedMessage, inData.toCharArray());
    }

    public boolean SOF_VerifySignedMessage(String signedMessage, char[] inData) {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(bytes(inData)), decode(signedMessage));
            SignerInformation signer = signed.getSignerInfos().iterator().next();
            X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert));
        } catch (Exception e) {
            // 原文被改时 bouncycastle 抛出 CMSSignerDigestMismatchException
            return false;
        }
    }

    public String SOF_EncryptData(String cert, String inData) {
        return SOF_EncryptData(cert, inData.toCharArray());
    }

    /**
     * 数字信封：SM2 公钥加密的随机 SM4 密钥，其后是 SM4/ECB 加密的数据
     */
    public String SOF_EncryptData(String cert, char[] inData) {
        try {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            Cipher sm2 = Cipher.getInstance("SM2", "BC");
            sm2.init(Cipher.ENCRYPT_MODE, certificate(cert).getPublicKey());
            ByteArrayOutputStream envelope = new ByteArrayOutputStream();
            envelope.write(sm2.doFinal(key));
            envelope.write(sm4(Cipher.ENCRYPT_MODE, key).doFinal(bytes(inData)));
            return BJS_EncodeBase64(envelope.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    public String SOF_DecryptData(String certID, String inData) {
        try {
            byte[] envelope = decode(inData);
            Cipher sm2 = Cipher.getInstance("SM2", "BC");
            sm2.init(Cipher.DECRYPT_MODE, privateKey(certID, "enc.key"));
            byte[] key = sm2.doFinal(envelope, 0, ENCRYPTED_KEY_LENGTH);
            byte[] plain = sm4(Cipher.DECRYPT_MODE, key).doFinal(envelope, ENCRYPTED_KEY_LENGTH, envelope.length - ENCRYPTED_KEY_LENGTH);
            return new String(plain, charset());
        } catch (Exception e) {
            return "";
        }
    }

    public long SOF_ValidateCert(String cert) {
        try {
            certificate(cert).checkValidity();
            return 0;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return -2;
        } catch (Exception e) {
            return -1;
        }
    }

    public String BJS_EncodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * 注册设备插拔回调，并启动查看令牌文件的线程
     */
    public static synchronized void registerEvent(ActivexEventListener eventListener) {
        listener = eventListener;
        if (watcher == null || !watcher.isAlive()) {
            watcher = new Thread(XTXAppCom::watchToken, "xtxapp-device");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    public static synchronized void terminateInstance() {
        if (watcher != null) {
            watcher.interrupt();
        }
    }

    /**
     * 约每 0.5 秒查看一次令牌文件：出现、消失或改变即 Key 插入、拔出或更换
     */
    private static void watchToken() {
        String state = tokenState();
        try {
            while (true) {
                Thread.sleep(500);
                String now = tokenState();
                if (!now.equals(state)) {
                    state = now;
                    listener.OnDeviceChange();
                }
            }
        } catch (InterruptedException e) {
            // 线程结束
        }
    }

    private static String tokenState() {
        File file = tokenFile();
        return file.exists() + "/" + file.lastModified() + "/" + file.length();
    }

    private static File tokenFile() {
        return new File(System.getProperty("xtxapp.token", "stubs/token.properties"));
    }

    private String container(String certID, String key) {
        return token.getProperty((certIds.indexOf(certID) + 1) + "." + key);
    }

    private static ArrayList<String> userListField(String userList, int index) {
        ArrayList<String> values = new ArrayList<>();
        for (String entry : userList.split(";")) {
            if (!entry.isEmpty()) {
                values.add(entry.split("\\|")[index]);
            }
        }
        return values;
    }

    private PrivateKey privateKey(String certID, String key) throws GeneralSecurityException {
        if (!loggedIn.contains(certID)) {
            throw new GeneralSecurityException("not logged in: " + certID);
        }
        return KeyFactory.getInstance("EC", "BC").generatePrivate(new PKCS8EncodedKeySpec(decode(container(certID, key))));
    }

    private static X509Certificate certificate(String cert) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                .generateCertificate(new ByteArrayInputStream(decode(cert)));
    }

    private Cipher sm4(int mode, byte[] key) throws GeneralSecurityException {
        if (encryptMethod != SGD_SM4_ECB) {
            throw new GeneralSecurityException("unsupported encrypt method: " + encryptMethod);
        }
        Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS5Padding", "BC");
        sm4.init(mode, new SecretKeySpec(key, "SM4"));
        return sm4;
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    private byte[] bytes(char[] data) {
        return new String(data).getBytes(charset());
    }

    private Charset charset() {
        return Charset.forName(userConfig.getOrDefault(CONFIG_CHARSET, "UTF-8"));
    }
}
