/*
 * Sends an image to a remote captioning endpoint as a signed multipart POST and passes the
 * asynchronous reply to the given ApiClient through a CallbackDispatcher. requestCaption builds a
 * query holding a random requestId, and it creates a random session id, an 8-character nonce and a
 * timestamp in seconds. It signs a newline-joined string of method, path, canonical query, app id,
 * timestamp and signed headers with HMAC-SHA256 and puts the Base64 result among the gateway
 * headers. The image and session id go into a form-data body, and the call is enqueued on a client
 * with 60-second connect and read timeouts, so the method returns before any response arrives.
 */
package app.dallator;

import android.util.Base64;
import android.util.Log;

import app.adapter.ApiClient;
import app.camera.CallbackDispatcher;
import app.util.DialogUtils;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.StringsKt;

import n2.u0_2;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RealCall;
import okio.ByteString;

public abstract class CaptionRequester {
    /**
     * Charset that turns the secret key into HMAC key bytes.
     */
    public static final Charset utf8Charset = StandardCharsets.UTF_8;

    /**
     * Each call creates a fresh requestId, sessionId, nonce, timestamp and boundary, so each call
     * signs different values. The image bytes go out unchanged as the form part "image" with the
     * file name image.jpg.
     */
    public static void requestCaption(byte[] imageData, ApiClient handler) throws KeyStoreException, NoSuchAlgorithmException {
        UUID requestId = UUID.randomUUID();
        Log.w("vivogpt", "vivogpt3:requestId " + requestId);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("requestId", requestId.toString());
        String requestUrl;
        {
            String queryString;
            // With its single requestId entry, the map yields "requestId=<uuid>". Values are
            // joined without encoding, and an empty map gives an empty query.
            if (requestParams.isEmpty()) queryString = "";
            else {
                StringBuilder joined = new StringBuilder();
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    if (joined.length() > 0) joined.append("&");
                    joined.append(entry.getKey()).append("=").append(entry.getValue());
                }
                queryString = joined.toString();
            }
            requestUrl = queryString;
        }

        Map<String, String> sessionParams = new HashMap<>();

        UUID sessionId = UUID.randomUUID();
        sessionParams.put("sessionId", sessionId.toString());
        Log.w("vivogpt", "vivogpt3:sessionId " + sessionId);
        String nonce;
        {
            Random random = new Random();
            String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            StringBuilder sb = new StringBuilder(8);
            // Each of the 8 characters is drawn from the 62 digits and letters.
            for (int i = 0; i < 8; i++) {
                sb.append(s.charAt(random.nextInt(s.length())));
            }
            nonce = sb.toString();
        }
        // Seconds since the epoch, not milliseconds. The same string goes into the signed text and
        // into the timestamp header, so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        // Canonical query: keys sorted and URL-encoded
        String queryString;
        if (requestUrl == null || requestUrl.length() <= 0) queryString = "";
        else {
            Map<String, String> tmp = new HashMap<>();
            // Splits the raw query back into pairs. A pair with no "=" or with more than one "="
            // gets an empty value, because only a two-element split keeps its value.
            String[] pairs = requestUrl.split("&");
            for (String pair : pairs) {
                String[] kv = pair.split("=");
                if (kv.length == 2) tmp.put(kv[0], kv[1]);
                else tmp.put(kv[0], "");
            }
            // Sorting fixes the key order for signing. For "requestId=<uuid>" there is one key,
            // and a UUID holds only hex digits and hyphens, which URLEncoder leaves unchanged, so
            // the canonical query equals requestUrl.
            TreeSet<String> keys = new TreeSet<>(tmp.keySet());
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (String key : keys) {
                if (!isFirst) {
                    sb.append("&");
                }
                isFirst = false;
                sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(tmp.get(key)));
            }
            queryString = sb.toString();
        }

        // String to sign: method, path, query, app id, timestamp and signed headers, one per line
        String[] signParts = {"POST", "/get_single_image_cn_brief_caption", queryString, "YOUR_APP_ID", timestamp, "x-ai-gateway-app-id:YOUR_APP_ID\nx-ai-gateway-timestamp:" + timestamp + "\nx-ai-gateway-nonce:" + nonce};
        StringBuilder sb = new StringBuilder(96);
        // Parts are separated by "\n" with no trailing newline, and a null part adds an empty
        // line. The last part spans three lines, one per signed header, each written as a
        // lower-case name, a colon and the value.
        for (int i = 0; i < signParts.length; i++) {
            if (i > 0) sb.append("\n");
            String str = signParts[i];
            if (str != null) sb.append(str);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-AI-GATEWAY-APP-ID", "YOUR_APP_ID");
        headers.put("X-AI-GATEWAY-TIMESTAMP", timestamp.toString());
        headers.put("X-AI-GATEWAY-NONCE", nonce.toString());
        // These names must match, in order, the header lines in the signing string, because they
        // tell which headers the signature covers.
        headers.put("X-AI-GATEWAY-SIGNED-HEADERS", "x-ai-gateway-app-id;x-ai-gateway-timestamp;x-ai-gateway-nonce");
        String signingString = sb.toString();
        String signature = "";
        try {
            String secretKey = "YOUR_APP_KEY";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(utf8Charset), mac.getAlgorithm()));
            // If signing throws, the signature stays "" and the request is still sent.
            signature = Base64.encodeToString(mac.doFinal(signingString.getBytes()), Base64.DEFAULT);
        } catch (Exception ignored) {
        }
        // On success this value ends in a newline from Base64.DEFAULT. The trim in the header loop
        // below removes it.
        headers.put("X-AI-GATEWAY-SIGNATURE", signature);
        headers.put("Content-Type", "application/json");

        // The path in this URL must stay equal to the path in signParts, because the signature
        // covers that path.
        String fullUrl = DialogUtils.concat("https://api-ai.vivo.com.cn/get_single_image_cn_brief_caption?", requestUrl);
        Map<String, Object> params = new HashMap<>();
        params.put("image", imageData);
        Log.w("vivogpt", "vivogpt3: ");
        MediaType mediaType = null;
        // If parsing fails, mediaType stays null and the image body is created without a content
        // type.
        try {
            mediaType = MediaType.get("application/octet-stream");
        } catch (IllegalArgumentException e) {
        }
        RequestBody imageBody = RequestBody.create(imageData, mediaType);
        // The boundary separates the parts in the encoded body. MultipartBody.FORM is
        // multipart/form-data, so the type check below passes.
        String boundary = UUID.randomUUID().toString();
        ByteString multipartBoundary = ByteString.encodeUtf8(boundary);
        ArrayList parts = new ArrayList<>();
        MediaType multipartType = MultipartBody.FORM;
        if (!multipartType.type().equals("multipart")) {
            String message = "multipart != " + multipartType;
            throw new IllegalArgumentException(message.toString());
        }
        String sessionValue = sessionId.toString();
        // The session part is a plain form field with no file name or media type. The image part
        // is added after it, so the body order is sessionId, then image.
        parts.add(MultipartBody.Part.createFormData("sessionId", null, RequestBody.create(sessionValue, null)));
        parts.add(MultipartBody.Part.createFormData("image", "image.jpg", imageBody));
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        MultipartBody multipartBody = new MultipartBody(multipartBoundary, multipartType, Util.toImmutableList(parts));

        // Builder copied from a default client, then given its own timeouts
        OkHttpClient mHttpClient = new OkHttpClient(new OkHttpClient.Builder());
        OkHttpClient.Builder builder = new OkHttpClient.Builder(mHttpClient);

        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = new OkHttpClient(builder);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        requestBuilder.method("POST", multipartBody);

        int headerCount = headers.size();
        // Headers.of takes alternating names and values, so the array is twice the map size.
        // HashMap iteration makes the header order arbitrary.
        String[] array = new String[headerCount * 2];
        int j = 0;
        for (Map.Entry<String, String> e : headers.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            // Trimming strips the trailing newline that Base64.DEFAULT appends to the signature,
            // so the header value holds no line break.
            String str = StringsKt.trim((CharSequence) key).toString();
            String str2 = StringsKt.trim((CharSequence) value).toString();
            u0_2.o(str);
            u0_2.p(str2, str);
            array[j++] = str;
            array[j++] = str2;
        }

        requestBuilder.headers(Headers.of(array));
        Request request = requestBuilder.build();
        // false marks an ordinary call rather than a web socket. Enqueue runs it on the client's
        // dispatcher, and the outcome goes to a CallbackDispatcher built with handler.
        new RealCall(client, request, false).enqueue(new CallbackDispatcher(28, handler));
    }
}
