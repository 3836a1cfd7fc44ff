package i4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.android.gms.internal.measurement.E1_2;

import e4.F_2;
import e4.H_2;

/**
 * Stand-in for the minified OkHttp RealCall: c(callback) sends the request over
 * HttpURLConnection on a background thread and reports the response or the failure.
 */
public final class s_2 implements e4.d_2 {
    public final e4.w_2 client;
    public final K2.p_2 request;

    public s_2(e4.w_2 client, K2.p_2 request) {
        this.client = client;
        this.request = request;
    }

    public void c(final e4.e callback) {
        final s_2 call = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                F_2 response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(call, e);
                    return;
                }
                try {
                    callback.onResponse(call, response);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }
            }
        }, "http call").start();
    }

    private F_2 execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(client.v);
            conn.setReadTimeout(client.w);
            conn.setRequestMethod(request.method);
            String[] nv = request.headers.namesAndValues;
            for (int k = 0; k + 1 < nv.length; k += 2) {
                conn.addRequestProperty(nv[k], nv[k + 1]);
            }
            if (request.body != null) {
                if (request.body.contentType != null) {
                    conn.setRequestProperty("Content-Type", request.body.contentType.toString());
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(request.body.content.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(request.body.content);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            e4.s_2 type = null;
            String ct = conn.getContentType();
            if (ct != null) {
                try {
                    type = E1_2.p(ct);
                } catch (IllegalArgumentException e) {
                    type = null;
                }
            }
            return new F_2(code, new H_2(type, bytes.toByteArray()));
        } finally {
            conn.disconnect();
        }
    }
}
