/*
 * 替代实现：代替行方InfoSec加密库（cn.com.infosec.icbc.ReturnValue），该库不在任何公共仓库中。
 * 只含RSACrypt调用的方法，用JDK自带的加密实现完成真实运算；实际部署时换用行方jar包。
 */
package cn.com.infosec.icbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ReturnValue {

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 生成len字节的随机密钥，种子只补充随机源，不替代自播种
     */
    public static byte[] genDESKey(byte[] seed, int len) throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[len];
        // 先取一次随机数使其自播种，再补充传入的种子
        random.nextBytes(key);
        random.setSeed(seed);
        random.nextBytes(key);
        return key;
    }

    public static byte[] base64enc(byte[] data){
        return Base64.getEncoder().encode(data);
    }

    public static byte[] base64dec(byte[] data){
        return Base64.getDecoder().decode(data);
    }

    /**
     * 用密码打开受保护的私钥文件（PKCS#8 EncryptedPrivateKeyInfo，DER），返回PKCS#8编码的私钥
     */
    public static byte[] getPrivateKey(byte[] keyFile, char[] password) throws GeneralSecurityException, IOException {
        EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(keyFile);
        Key pbeKey = SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec(password));
        return info.getKeySpec(pbeKey).getEncoded();
    }

    /**
     * 取X.509证书（.cer，DER）中的公钥，返回X.509编码的公钥
     */
    public static byte[] getPublicKey(byte[] cer) throws GeneralSecurityException {
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cer)).getPublicKey().getEncoded();
    }

    public static byte[] privateEncrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return rsa(Cipher.ENCRYPT_MODE, privateKey(key), data);
    }

    public static byte[] privateDecrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return rsa(Cipher.DECRYPT_MODE, privateKey(key), data);
    }

    public static byte[] publicEncrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return rsa(Cipher.ENCRYPT_MODE, publicKey(key), data);
    }

    public static byte[] publicDecrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return rsa(Cipher.DECRYPT_MODE, publicKey(key), data);
    }

    private static Key privateKey(byte[] key) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    private static Key publicKey(byte[] key) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
