package e4;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okio.ByteString;

/** Stand-in for the minified OkHttp MultipartBody: the parts framed by the boundary. */
public final class u_2 extends D_2 {
    public static final s_2 e = new s_2("multipart/form-data", "multipart", "form-data", null);

    public final ByteString boundary;
    public final List parts;

    public u_2(ByteString boundary, s_2 type, List parts) {
        super(new s_2(type + "; boundary=" + boundary.utf8(), type.b, type.c, null), encode(boundary, parts));
        this.boundary = boundary;
        this.parts = parts;
    }

    private static byte[] encode(ByteString boundary, List parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String dashes = "--" + boundary.utf8();
        for (Object o : parts) {
            Part part = (Part) o;
            StringBuilder head = new StringBuilder(dashes).append("\r\n");
            head.append("Content-Disposition: ").append(part.disposition).append("\r\n");
            if (part.body.contentType != null) {
                head.append("Content-Type: ").append(part.body.contentType).append("\r\n");
            }
            head.append("Content-Length: ").append(part.body.content.length).append("\r\n\r\n");
            byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
            out.write(headBytes, 0, headBytes.length);
            out.write(part.body.content, 0, part.body.content.length);
            out.write('\r');
            out.write('\n');
        }
        byte[] end = (dashes + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    /** One form part: its Content-Disposition and body. */
    public static final class Part {
        public final String disposition;
        public final D_2 body;

        public Part(String disposition, D_2 body) {
            this.disposition = disposition;
            this.body = body;
        }
    }
}
