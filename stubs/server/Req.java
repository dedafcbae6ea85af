// Stand-in for the app's backend, which can't be had: one parsed request of ApiServer (path, query, multipart parts,
// Basic auth), read the way Retrofit sends them (repeated query keys, JSON-encoded text parts, a lenient file part).
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    final String method;
    final String[] seg;
    final Map<String, List<String>> query = new HashMap<>();
    final Map<String, String> parts = new HashMap<>();
    byte[] file;
    /** Basic auth as {user, password}, or null. */
    String[] basic;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        if (path.startsWith("api/")) path = path.substring(4);
        seg = path.split("/");
        for (int i = 0; i < seg.length; i++) seg[i] = dec(seg[i].replace("+", "%2B"));
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                String k = dec(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : dec(kv.substring(eq + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int c = up.indexOf(':');
            if (c > 0) basic = new String[]{up.substring(0, c), up.substring(c + 1)};
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Splits the body at the boundary; the part named "file" is the upload, the others are JSON-decoded text. */
    private void multipart(byte[] body, byte[] boundary) {
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i <= body.length - boundary.length; i++) {
            int j = 0;
            while (j < boundary.length && body[i + j] == boundary[j]) j++;
            if (j == boundary.length) at.add(i);
        }
        for (int p = 0; p + 1 < at.size(); p++) {
            int start = at.get(p) + boundary.length + 2, end = at.get(p + 1) - 2;
            String head = null;
            for (int i = start; i + 3 < end; i++) {
                if (body[i] == '\r' && body[i + 1] == '\n' && body[i + 2] == '\r' && body[i + 3] == '\n') {
                    head = new String(body, start, i - start, StandardCharsets.UTF_8);
                    start = i + 4;
                    break;
                }
            }
            if (head == null || end < start) continue;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] value = java.util.Arrays.copyOfRange(body, start, end);
            if (m.group(1).equals("file")) {
                file = value;
            } else {
                String text = new String(value, StandardCharsets.UTF_8).trim();
                parts.put(m.group(1), text.startsWith("\"") ? new Gson().fromJson(text, String.class) : text);
            }
        }
    }

    String s(String k) {
        List<String> v = query.get(k);
        return v != null ? v.get(0) : parts.get(k);
    }

    List<String> all(String k) {
        return query.getOrDefault(k, new ArrayList<>());
    }

    Double d(String k) {
        String v = s(k);
        return v == null || v.isEmpty() ? null : Double.valueOf(v);
    }

    Long l(String k) {
        String v = s(k);
        return v == null || v.isEmpty() ? null : Long.valueOf(v);
    }

    boolean b(String k) {
        return Boolean.parseBoolean(s(k));
    }

    long seg(int i) {
        return Long.parseLong(seg[i]);
    }
}
