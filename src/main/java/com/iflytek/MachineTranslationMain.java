/*
 * Sends text to a remote machine-translation HTTP service and wraps the answer in a small JSON
 * envelope. trans is the entry point. It calls doRequest, which signs a URL with buildRequestUrl,
 * posts the body from buildParam and reads the reply with readAllBytes. trans then maps the reply
 * onto JsonParse, Payload and Result, Base64-decodes payload.result.text, and nests the decoded
 * JSON under data with code 0. Any failure in that chain is caught in trans and becomes a fallback
 * reply that echoes the input.
 */
package com.iflytek;

import json.JsonMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.dallator.JsonUtil;

import org.json.JSONObject;

public class MachineTranslationMain {
    private static final String APIKey = "YOUR_API_KEY";
    private static final String APISecret = "YOUR_API_SECRET";
    private static final String APPID = "YOUR_APP_ID";
    private static final String RES_ID = "its_en_cn_word";

    // 机器翻译接口地址
    private static String requestUrl = "https://itrans.xf-yun.com/v1/its";

    //拼接接口入参
    private static String buildParam(String text, String from, String to) {
        // from and to are concatenated without JSON escaping, so they must be plain language
        // codes. The text is Base64-encoded from UTF-8, so no character in it can break the JSON.
        return  "{" +
                "    \"header\": {" +
                "        \"app_id\": \"" + APPID + "\"," +
                "        \"status\": 3," +
                "        \"res_id\": \""+ RES_ID + "\"" +
                "    }," +
                "    \"parameter\": {" +
                "        \"its\": {" +
                "            \"from\": \"" + from + "\"," +
                "            \"to\": \"" + to +   "\"," +
                "            \"result\": {}" +
                "        }" +
                "    }," +
                "    \"payload\": {" +
                "        \"input_data\": {" +
                "            \"encoding\": \"utf8\"," +
                "            \"status\": 3," +
                "            \"text\": \"" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\"" +
                "        }" +
                "    }" +
                "}";
    }


    // 鉴权并拼装请求url地址
    public static String buildRequestUrl() {
        // This maps WebSocket schemes to HTTP ones so URL can parse host and path. The returned
        // URL still starts from the unconverted requestUrl.
        String httpRequestUrl = requestUrl .replace("ws://", "http://").replace("wss://", "https://");
        URL url = null;
        String host, date, path;
        try {
            url = new URL(httpRequestUrl);
            // Locale.US keeps day and month names in English whatever the default locale is. The
            // same date string must be both signed and sent as the date query parameter.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = format.format(new Date());
            host = url.getHost();
            path = url.getPath();
            Charset charset = Charset.forName("UTF-8");
            // The three lines must appear in exactly the order named by headers="host date
            // request-line" below, or the server's recomputed signature will differ.
            String builder = "host: " + host + "\n" +
                    "date: " + date + "\n" +
                    "POST " + path + " HTTP/1.1";
            Mac mac = Mac.getInstance("hmacsha256");
            mac.init(new SecretKeySpec(APISecret.getBytes(charset), "hmacsha256"));
            byte[] bytes = mac.doFinal(builder.getBytes(charset));
            String signature = Base64.getEncoder().encodeToString(bytes);

            String authorization = "api_key=\"" + APIKey + "\", algorithm=\"hmac-sha256\", headers=\"host date request-line\", signature=\"" + signature + "\"";
            // The whole authorization string is Base64-encoded and then URL-encoded, because it
            // travels as a query parameter rather than a header.
            authorization = Base64.getEncoder().encodeToString(authorization.getBytes(charset));
            return requestUrl + "?authorization=" + URLEncoder.encode(authorization) + "&host=" + URLEncoder.encode(host) + "&date=" + URLEncoder.encode(date);
        } catch (Exception e) {
            // Only the message is kept. The original exception is not attached as the cause.
            throw new RuntimeException("assemble requestUrl error:" + e.getMessage());
        }
    }



    public static String doRequest(String text, String from, String to) throws Exception {
        // A new signed URL is built on each call, so the signed date is current for every request.
        HttpURLConnection conn = (HttpURLConnection) new URL(buildRequestUrl()).openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-type", "application/json");

        // post
        OutputStream out = conn.getOutputStream();
        String params = buildParam(text, from, to);
        // Spaces are stripped only in the log line. The bytes sent still contain them.
        System.out.println("params=>" + params.replaceAll(" ", ""));
        // getBytes() uses the platform default charset. Apart from from and to, the body is ASCII
        // because the text is Base64.
        out.write(params.getBytes());
        out.flush();
        out.close();

        //response
        InputStream is = null;
        // getInputStream throws on an error status; the error body, if any, is then read and added
        // to the exception message.
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            is = conn.getErrorStream();
            // getResponseMessage returns the HTTP reason phrase, which is followed by the error
            // body when one exists.
            throw new Exception("make request error:code is " + conn.getResponseMessage() + (is == null ? "" : readAllBytes(is)));
        }

        return readAllBytes(is);
    }


    // Decodes once at the end, so a character split across two reads stays whole. The stream is
    // closed, which frees the connection.
    private static  String readAllBytes(InputStream is) throws IOException {
        byte[] buff = new byte[1024];
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        int rc = 0;
        try {
            while ((rc = is.read(buff)) != -1){
                sb.write(buff, 0, rc);
            }
        } finally {
            is.close();
        }

        return sb.toString("utf-8");
    }

    /**
     * These inner classes mirror only the response path payload.result.text. Other response fields
     * are not mapped.
     */
    public class JsonParse {
        Payload payload;
    }
    public class Payload {
        Result result;
    }
    public class Result {
        String text;
    }

    // body 结构解析
    private static final JsonMapper gson = new JsonMapper();


    public static String trans(String q, String from, String to) {
        // startTime is read only on the failure path, so timing is logged only when a call fails.
        long startTime = System.currentTimeMillis();
        try {
            String resp = doRequest(q, from, to);
            System.out.println("resp=>" + resp);
            JsonParse myJsonParse = (JsonParse) gson.parse(JsonParse.class, resp);
            // A reply without payload or result throws a NullPointerException here, which the
            // catch below turns into the fallback.
            String traResult = new String(Base64.getDecoder().decode(myJsonParse.payload.result.text), "UTF-8");
            JSONObject jsonObject = JsonUtil.extractJsonObject(traResult);
            System.out.println("text字段Base64解码后=>" + jsonObject);
            JSONObject jsonObject_tj = new JSONObject(); //创建JSONObject
            // 处理返回结果
            jsonObject_tj.put("code",0 );
            jsonObject_tj.put("data",jsonObject );

            return jsonObject_tj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            System.out.println("本次调用耗时: " + duration + " ms");
            // The fallback always claims zh to en, whatever was asked, and puts q as both dst and
            // src. JSONObject.quote escapes it, so a"b becomes "a\"b".
            return "{\"code\":-1,\"msg\":\"ok\",\"func\":\"ov1\",\"data\":{\"from\":\"zh\",\"to\":\"en\",\"trans_result\":{\"dst\":" + JSONObject.quote(q) + ",\"src\":"  + JSONObject.quote(q) + "}}}" ;
        }
    }
}
