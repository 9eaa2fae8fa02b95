/*
 * Wraps a caller's data in a hybrid envelope and opens it again: a fresh 24-byte DES key encrypts
 * the data through AndroidDes, and that key, as Base64 text, is itself encrypted with an RSA key
 * read from a file. joinPartnerRsaCrypt builds the envelope and returns the cipher text and the
 * wrapped key side by side; rsaDecrypt takes those two strings back and reverses each step. Both
 * methods read their inputs from a string map, check them in a fixed order, and report every
 * failure inside the returned map instead of throwing. Both take the private-key password from
 * rsaKeyPassword.
 */
package com.icbc.emall.util.joinpartner;

import cn.com.infosec.icbc.ReturnValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 *商户加密类
 */
public class RSACrypt {

    /**
     * Needs the entries data, rsaKeyPath and type in pMap and returns a map with keys data and
     * key. On success data is the DES cipher text and key is the wrapped key. On any failure, data
     * holds JSON text such as {"retCode":"-1","retMsg":...} and key is set to the empty string.
     */
    public static Map<String, String> joinPartnerRsaCrypt(Map<String, String> pMap){
        Map<String, String> rMap = new HashMap<>();
        Map<String, Object> responseData = new HashMap<>();
        // A null map and a map with no entries get the same message. After that, entries are
        // checked in the order data, rsaKeyPath, type, so only the first missing one is reported.
        if(pMap == null || pMap.isEmpty()){
            responseData.put("retCode","-1");
            responseData.put("retMsg","参数为空");
            rMap.put("data", JSONObject.fromObject(responseData).toString());
            rMap.put("key", "");
            return rMap;
        }else {
            String data = pMap.get("data");
            if (data == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","data为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            }
            String rsaKeyPath = pMap.get("rsaKeyPath");
            if (rsaKeyPath == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","秘钥路径为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            }
            String type= pMap.get("type");
            if (type == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","秘钥类型为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            }
            // 构造用于生成DES密钥的假随机数
            byte[] seed = { 0x01, 0x02, 0x03, 0x04 };
            byte[] desKey = null;
            // 生成随机密钥
            try {
                // A 24-byte key is triple-length DES, which is why the failure text names 3DES.
                desKey = ReturnValue.genDESKey(seed, 24);
            } catch (NoSuchAlgorithmException e1) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","获取3DES秘钥失败"+e1);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            }
            // 将生成的密钥使用BASE64转为字符串/byte[]转字符串
            String desKeyStr = new String(ReturnValue.base64enc(desKey));
            FileInputStream fis = null;
            byte[] rsaKeyFileByte = null;
            try {
                fis = new FileInputStream(rsaKeyPath);
                // The buffer is sized from available(), which for a local file is the count of
                // bytes left, and a single read fills it. num is negative only when the stream is
                // already at its end.
                rsaKeyFileByte = new byte[fis.available()];
                int num = fis.read(rsaKeyFileByte);
                if(num < 0){
                    responseData.put("retCode","-1");
                    responseData.put("retMsg","秘钥文件读取失败");
                    rMap.put("data", JSONObject.fromObject(responseData).toString());
                    rMap.put("key", "");
                    return rMap;
                }
                fis.close();
            } catch (FileNotFoundException e) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","文件未找到"+e);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            } catch (IOException e) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","读取文件信息失败"+e);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            } finally {
                try {
                    if(fis != null){
                        fis.close();
                    }
                } catch (IOException e) {
                    responseData.put("retCode","-1");
                    responseData.put("retMsg","读取文件信息失败"+e);
                    rMap.put("data", JSONObject.fromObject(responseData).toString());
                    rMap.put("key", "");
                }
            }
            byte[] rsaKey = null;
            byte[] desKeyRsaCry = null;
            try {
                // Type "1" loads a password-protected private key and "2" a public-key
                // certificate. With any other value neither branch runs and desKeyRsaCry stays
                // null.
                if ("1".equals(type)){
                    // 获取RSA私钥文件，私钥需要密码保护
                    rsaKey = ReturnValue.getPrivateKey(rsaKeyFileByte,rsaKeyPassword());
                    desKeyRsaCry = ReturnValue.privateEncrypt(desKeyStr.getBytes(),rsaKey);
                }else if ("2".equals(type)){
                    // 传入cer公钥证书的字节流
                    rsaKey = ReturnValue.getPublicKey(rsaKeyFileByte);
                    desKeyRsaCry = ReturnValue.publicEncrypt(desKeyStr.getBytes(),rsaKey);
                }
            } catch (Exception e) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","rsa加密失败"+e);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                rMap.put("key", "");
                return rMap;
            }
            // The data is encrypted with the raw key bytes, while only the RSA-wrapped form of the
            // key leaves this method. The receiver needs the RSA key of the opposite kind. For
            // example, a sender using type "1" (private key) pairs with rsaDecrypt using type "2"
            // (public certificate), and the reverse.
            String desData = AndroidDes.encrypt(data, desKey);
            // 将RSA加密后的DES密钥使用BASE64转为字符串
            String desKeyRsaCryStr = new String(ReturnValue.base64enc(desKeyRsaCry));
            rMap.put("data", desData);
            rMap.put("key", desKeyRsaCryStr);
            return rMap;
        }
    }

    /**
     * Reverses joinPartnerRsaCrypt. dataCrypt takes that method's data value, desKeyRsaCryStr
     * takes its key value, and rsaKeyPath and type name the matching RSA key. On success the map
     * holds data plus retCode "1" and retMsg. On failure only data is set, holding JSON with
     * retCode "-1", so the top-level retCode entry tells the two cases apart.
     */
    public static Map<String, String> rsaDecrypt(Map<String, String> pMap){
        Map<String, String> rMap = new HashMap<>();
        Map<String, Object> responseData = new HashMap<>();
        if(pMap == null || pMap.isEmpty()){
            responseData.put("retCode","-1");
            responseData.put("retMsg","参数为空");
            rMap.put("data", JSONObject.fromObject(responseData).toString());
            return rMap;
        }else {
            // Entries are checked in the order dataCrypt, rsaKeyPath, desKeyRsaCryStr, type, and
            // the first missing one decides the message.
            String dataCrypt = pMap.get("dataCrypt");
            if (dataCrypt == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","上送数据为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            }
            String rsaKeyPath = pMap.get("rsaKeyPath");
            if (rsaKeyPath == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","秘钥路径为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            }
            String desKeyRsaCryStr = pMap.get("desKeyRsaCryStr");
            if (desKeyRsaCryStr == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","秘钥为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            }
            String type= pMap.get("type");
            if (type == null){
                responseData.put("retCode","-1");
                responseData.put("retMsg","解密类型为空");
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            }
            FileInputStream fis = null;
            byte[] rsaKeyFileByte = null;
            try {
                fis = new FileInputStream(rsaKeyPath);
                // The key file is read the same way as in joinPartnerRsaCrypt: one read into a
                // buffer sized by available().
                rsaKeyFileByte = new byte[fis.available()];
                int num = fis.read(rsaKeyFileByte);
                if(num < 0){
                    responseData.put("retCode","-1");
                    responseData.put("retMsg","秘钥文件读取失败");
                    rMap.put("data", JSONObject.fromObject(responseData).toString());
                    return rMap;
                }
                fis.close();
            } catch (FileNotFoundException e) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","文件未找到"+e);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            } catch (IOException e) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","读取文件异常"+e);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            } finally {
                try {
                    if(fis != null){
                        fis.close();
                    }
                } catch (IOException e) {
                    responseData.put("retCode","-1");
                    responseData.put("retMsg","读取文件异常"+e);
                    rMap.put("data", JSONObject.fromObject(responseData).toString());
                }
            }
            byte[] rsaKey = null;
            byte[] desKey = null;
            String data = "";
            try {
                if ("1".equals(type)){
                    // 获取RSA私钥文件，私钥需要密码保护
                    rsaKey = ReturnValue.getPrivateKey(rsaKeyFileByte,rsaKeyPassword());
                    // The key string is Base64-decoded first to recover the raw RSA cipher bytes.
                    // What RSA returns is the Base64 text of the DES key, not the key itself.
                    desKey = ReturnValue.privateDecrypt(ReturnValue.base64dec(desKeyRsaCryStr.getBytes()),rsaKey);
                }else if ("2".equals(type)){
                    // 传入cer公钥证书的字节流
                    rsaKey = ReturnValue.getPublicKey(rsaKeyFileByte);
                    desKey = ReturnValue.publicDecrypt(ReturnValue.base64dec(desKeyRsaCryStr.getBytes()),rsaKey);
                }
                // 使用解密的密钥解密数据文件
                data = AndroidDes.decrypt(dataCrypt, ReturnValue.base64dec(desKey));
                rMap.put("data", data);
                rMap.put("retCode", "1");
                rMap.put("retMsg", "解密成功");
                return rMap;
            } catch (Exception e) {
                responseData.put("retCode","-1");
                responseData.put("retMsg","解密异常"+e);
                rMap.put("data", JSONObject.fromObject(responseData).toString());
                return rMap;
            }
        }
    }

    // 私钥密码取自系统属性joinpartner.rsaKeyPassword，未设置时为11111111
    private static char[] rsaKeyPassword(){
        // The property is read on each key load, so a change to it applies from the next call of
        // either method.
        return System.getProperty("joinpartner.rsaKeyPassword", "11111111").toCharArray();
    }
}
