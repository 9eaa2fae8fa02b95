/*
 * Encrypts and decrypts UTF-8 text with Triple DES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as standard Base64. Both directions get a new Cipher from one helper, so calls share
 * no cipher state.
 */
package com.icbc.emall.util.joinpartner;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *3DES加解密类，密钥为24字节，密文为BASE64字符串
 */
public class AndroidDes {

    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static String encrypt(String data, byte[] key){
        try {
            byte[] desData = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(desData);
        } catch (GeneralSecurityException e) {
            // Encryption turns any checked crypto failure, such as an unusable key, into an
            // unchecked exception; decrypt instead leaves GeneralSecurityException to its caller.
            throw new IllegalArgumentException("3DES加密失败", e);
        }
    }

    public static String decrypt(String dataCrypt, byte[] key) throws GeneralSecurityException {
        // Malformed Base64 fails in the decoder with IllegalArgumentException before any
        // decryption is tried.
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(dataCrypt));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // ECB mode takes no IV, so the same key and text always give the same ciphertext.
        cipher.init(mode, new SecretKeySpec(key, "DESede"));
        return cipher;
    }
}
