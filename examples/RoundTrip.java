/*
 * Command-line demo of a round trip through RSACrypt. It encrypts the third argument with the key
 * file named by the first argument and type "2". It then passes the returned "data" and "key"
 * entries to rsaDecrypt with the second key file and type "1", printing each step's output.
 */
import com.icbc.emall.util.joinpartner.RSACrypt;

import java.util.HashMap;
import java.util.Map;

/**
 *示例：用合作方证书加密一段文本，再用私钥解密
 *参数：证书路径 私钥路径 文本
 */
public class RoundTrip {

    /**
     * Needs at least three arguments; with fewer, args[2] throws ArrayIndexOutOfBoundsException
     * before anything is encrypted.
     */
    public static void main(String[] args){
        Map<String, String> pMap = new HashMap<>();
        pMap.put("data", args[2]);
        pMap.put("rsaKeyPath", args[0]);
        pMap.put("type", "2");
        Map<String, String> crypt = RSACrypt.joinPartnerRsaCrypt(pMap);
        System.out.println("data: " + crypt.get("data"));
        System.out.println("key: " + crypt.get("key"));

        Map<String, String> dMap = new HashMap<>();
        dMap.put("dataCrypt", crypt.get("data"));
        dMap.put("desKeyRsaCryStr", crypt.get("key"));
        dMap.put("rsaKeyPath", args[1]);
        dMap.put("type", "1");
        Map<String, String> rMap = RSACrypt.rsaDecrypt(dMap);
        System.out.println("retCode: " + rMap.get("retCode") + ", retMsg: " + rMap.get("retMsg"));
        System.out.println("data: " + rMap.get("data"));
    }
}
