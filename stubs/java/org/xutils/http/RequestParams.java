// Stand-in for xUtils3's org.xutils.http.RequestParams (not served by any registry), written from this app's callers.
// Parameters go to the query string for GET/DELETE; for POST they form the body: the raw setBodyContent
// JSON, else a JSON object (setAsJsonContent), else multipart/form-data (a File value or a parameter with
// its own content type), else application/x-www-form-urlencoded.
package org.xutils.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {
    private final String uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    private final List<Object[]> params = new ArrayList<>(); // {name, value, contentType}
    private String bodyContent;
    private boolean asJsonContent;
    private String cacheDirName;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParameter(String name, Object value) {
        params.add(new Object[]{name, value, null});
    }

    public void addBodyParameter(String name, String value) {
        params.add(new Object[]{name, value, null});
    }

    public void addBodyParameter(String name, Object value, String contentType) {
        params.add(new Object[]{name, value, contentType});
    }

    /**
     * Sent only when setAsJsonContent(true) is also set; otherwise buildBody ignores it, whereas
     * xUtils3 sends a body content on its own.
     */
    public void setBodyContent(String content) {
        bodyContent = content;
    }

    public void setAsJsonContent(boolean asJson) {
        asJsonContent = asJson;
    }

    public void setCacheDirName(String name) {
        cacheDirName = name;
    }

    public String getCacheDirName() {
        return cacheDirName;
    }

    /** All parameters as one JSON object; JSONObject / JSONArray values stay nested. */
    public String toJSONString() {
        JSONObject obj = new JSONObject();
        try {
            for (Object[] p : params) obj.put((String) p[0], p[1] == null ? JSONObject.NULL : p[1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return obj.toString();
    }

    /** The URL with the parameters as a query string (for GET and DELETE). */
    String buildUrl(HttpMethod method) {
        if (method == HttpMethod.POST || params.isEmpty()) return uri;
        return uri + (uri.contains("?") ? "&" : "?") + formEncoded();
    }

    /** Content type of the body built by {@link #buildBody}, or null when there is none. */
    String contentType;

    byte[] buildBody() throws IOException {
        if (asJsonContent) {
            contentType = "application/json;charset=UTF-8";
            return (bodyContent != null ? bodyContent : toJSONString()).getBytes(StandardCharsets.UTF_8);
        }
        boolean multipart = false;
        for (Object[] p : params) multipart |= p[1] instanceof File || p[2] != null;
        if (!multipart) {
            contentType = params.isEmpty() ? null : "application/x-www-form-urlencoded;charset=UTF-8";
            return formEncoded().getBytes(StandardCharsets.UTF_8);
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        contentType = "multipart/form-data; boundary=" + boundary;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : params) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
            byte[] data;
            String type = (String) p[2];
            if (p[1] instanceof File) {
                File f = (File) p[1];
                head.append("; filename=\"").append(f.getName()).append('"');
                data = Files.readAllBytes(f.toPath());
                if (type == null) type = URLConnection.guessContentTypeFromName(f.getName());
                if (type == null) type = "application/octet-stream";
            } else {
                data = String.valueOf(p[1]).getBytes(StandardCharsets.UTF_8);
            }
            if (type != null) head.append("\r\nContent-Type: ").append(type);
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private String formEncoded() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Object[] p : params) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : String.valueOf(p[1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return params.isEmpty() ? uri : uri + "?" + formEncoded();
    }
}
