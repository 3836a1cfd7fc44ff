/*
 * Static helpers that hash text with MD5, check for a stored login token, and turn a JSON reply
 * into a MessengerIpcClient. md5 returns a lowercase hex digest. hasStoredToken tests what
 * TokenStore loads. parseResult copies fields from the object JsonUtil extracts and keeps -1 as
 * resultCount when no object is found.
 */
package app.dallator;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;

import org.json.JSONObject;

import app.messenger.MessengerIpcClient;

public abstract class CommonUtils {
    public static final int defaultCode;

    static {
        // Assigned once here and never changed, so it is always 0.
        defaultCode = 0;
    }

    /**
     * md5加密
     */
    public static String md5(String text) {
        String ret = null;
        byte[] bytes;
        int length;

        byte[] passwordDigest;
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it. A null text throws before the try block, while a digest failure returns null.
        bytes = text.getBytes();
        length = bytes.length;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //把数据添加到加密器里
            digest.update(bytes, 0, length);
            // Calculate the message digest.
            passwordDigest = digest.digest();
            //将散列数据转化为16进制形式
            StringBuilder sb = new StringBuilder();
            for (byte md5Byte : passwordDigest) {
                // Masking turns a negative byte into the range 0–255, e.g. -16 becomes 240 and
                // prints as "f0". Each byte then gives exactly two digits, so the result has 32
                // characters.
                sb.append(String.format("%02x", md5Byte & 0xff));
            }
            ret = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //判断是否存在Token
    public static boolean hasStoredToken(Context context) {
        final String token = TokenStore.loadLoginToken(context);
        // Both a null token and an empty token give false.
        return !TextUtils.isEmpty(token);
    }

    public static MessengerIpcClient parseResult(String jsonResponse) {
        JSONObject json = JsonUtil.extractJsonObject(jsonResponse);
        MessengerIpcClient messengerIpcClient = new MessengerIpcClient();
        // -1 is kept as the code whenever JsonUtil extracts no object.
        messengerIpcClient.resultCount = -1;
        if (json != null) {
            messengerIpcClient.resultCount = JsonUtil.getIntOr(json, "code", -1);
            messengerIpcClient.buffer = JsonUtil.getStringOr("func", json);
            messengerIpcClient.sessionTag = JsonUtil.getStringOr("token", json);
            JsonUtil.getStringOr("msg", json);
            messengerIpcClient.listener = JsonUtil.getStringOr("name", json);
            // When present, a nick replaces the name already stored in listener.
            if (json.has("nick")) {
                messengerIpcClient.listener = JsonUtil.getStringOr("nick", json);
            }
        }
        return messengerIpcClient;
    }
}
