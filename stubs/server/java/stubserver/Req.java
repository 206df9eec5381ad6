package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the backend replacement: its form fields (url-encoded, multipart or in the query) and an uploaded file. */
class Req {

    private final Map<String, String> params = new HashMap<>();
    String fileName;
    byte[] file;

    Req(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + type.substring(type.indexOf("boundary=") + 9));
        } else {
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : ((query == null ? "" : query + "&") + new String(body, StandardCharsets.UTF_8)).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    /** Bytes kept 1:1 in an ISO-8859-1 string; text fields are then decoded as UTF-8. */
    private void parseMultipart(String body, String boundary) {
        for (String part : body.split(boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = utf8(part.substring(0, headEnd));
            String value = part.substring(headEnd + 4, part.length() - 2);
            String name = attribute(head, "name");
            if ("file".equals(name)) {
                fileName = attribute(head, "filename");
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                params.put(name, utf8(value));
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        return at < 0 ? null : head.substring(at + key.length() + 3, head.indexOf('"', at + key.length() + 3));
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    String param(String name) {
        return params.get(name);
    }

    Map<String, String> params() {
        return params;
    }

    /** A required field: missing or empty is refused. */
    String need(String name) throws StubServer.Refusal {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new StubServer.Refusal("10001", "参数错误");
        }
        return value;
    }

    /** The user that the form field access_token belongs to; 401 when it is unknown or expired. */
    JSONObject user() throws StubServer.HttpFailure {
        JSONObject t = Store.find("tokens", "access_token", param("access_token"));
        JSONObject user = t == null || t.getLongValue("expires") <= System.currentTimeMillis() / 1000 ? null
                : Store.find("users", "uid", t.getString("uid"));
        if (user == null) {
            throw new StubServer.HttpFailure(401, new JSONObject().fluentPut("error", "invalid_token").fluentPut("error_code", "401"));
        }
        return user;
    }
}
