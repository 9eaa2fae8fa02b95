/*
 * JUnit tests that drive RSACrypt in both key directions with the certificate and private key
 * under src/test/resources. Whatever one side encrypts, the other must decrypt back to the same
 * text. The helpers build the parameter maps as callers do. assertError parses the JSON that a
 * failed call returns in its "data" entry.
 */
package com.icbc.emall.util.joinpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import org.junit.Test;

public class RSACryptTest {

    private static final String CER = "src/test/resources/test.cer";
    private static final String PRIVATE_KEY = "src/test/resources/test.key";
    private static final String TEXT = "{\"orderId\":\"20261211001\",\"商户\":\"测试商户\"}";

    private static Map<String, String> encrypt(String data, String rsaKeyPath, String type){
        Map<String, String> pMap = new HashMap<>();
        pMap.put("data", data);
        pMap.put("rsaKeyPath", rsaKeyPath);
        pMap.put("type", type);
        return RSACrypt.joinPartnerRsaCrypt(pMap);
    }

    private static Map<String, String> decrypt(Map<String, String> crypt, String rsaKeyPath, String type){
        Map<String, String> pMap = new HashMap<>();
        // Maps the encrypt result onto the names decrypt expects: "data" becomes "dataCrypt" and
        // "key" becomes "desKeyRsaCryStr".
        pMap.put("dataCrypt", crypt.get("data"));
        pMap.put("desKeyRsaCryStr", crypt.get("key"));
        pMap.put("rsaKeyPath", rsaKeyPath);
        pMap.put("type", type);
        return RSACrypt.rsaDecrypt(pMap);
    }

    private static void assertError(Map<String, String> rMap, String retMsg){
        JSONObject response = JSONObject.fromObject(rMap.get("data"));
        assertEquals("-1", response.getString("retCode"));
        // startsWith lets the message carry extra detail after the expected prefix, and the full
        // message is shown when the assertion fails.
        assertTrue(response.getString("retMsg"), response.getString("retMsg").startsWith(retMsg));
    }

    @Test
    public void certificateEncryptsAndPrivateKeyDecrypts(){
        Map<String, String> rMap = decrypt(encrypt(TEXT, CER, "2"), PRIVATE_KEY, "1");
        assertEquals("1", rMap.get("retCode"));
        assertEquals(TEXT, rMap.get("data"));
    }

    @Test
    public void privateKeyEncryptsAndCertificateDecrypts(){
        Map<String, String> rMap = decrypt(encrypt(TEXT, PRIVATE_KEY, "1"), CER, "2");
        assertEquals("1", rMap.get("retCode"));
        assertEquals(TEXT, rMap.get("data"));
    }

    @Test
    public void errorsReplyWithRetCodeMinusOne(){
        Map<String, String> noType = encrypt(TEXT, CER, null);
        assertError(noType, "秘钥类型为空");
        // A failed encryption is expected to return an empty "key" entry rather than none at all.
        assertEquals("", noType.get("key"));

        Map<String, String> noFile = encrypt(TEXT, "src/test/resources/missing.cer", "2");
        assertError(noFile, "文件未找到");
        assertEquals("", noFile.get("key"));

        // 公钥加密的密钥不能再用公钥解开
        assertError(decrypt(encrypt(TEXT, CER, "2"), CER, "2"), "解密异常");

        // 私钥密码取自设置，密码不对时私钥打不开
        System.setProperty("joinpartner.rsaKeyPassword", "22222222");
        // The property is cleared in finally so that the wrong password cannot affect other tests
        // running in the same JVM.
        try {
            assertError(encrypt(TEXT, PRIVATE_KEY, "1"), "rsa加密失败");
        } finally {
            System.clearProperty("joinpartner.rsaKeyPassword");
        }
    }
}
