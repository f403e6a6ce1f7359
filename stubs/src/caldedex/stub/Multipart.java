/*
 * Splits a multipart/form-data body into UTF-8 text fields and one file. RFC 7578 allows several
 * files in a form, but here only the last part with a filename is kept.
 */
package caldedex.stub;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small multipart/form-data reader: text parts become UTF-8 strings, the (single) file part is
 * kept as bytes with its file name.
 */
final class Multipart {

    final Map<String, String> fields = new HashMap<>();
    byte[] file;
    String fileName;

    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    static Multipart parse(String contentType, byte[] body) {
        Multipart m = new Multipart();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) return m;
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return m;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            // RFC 2046 allows whitespace after a boundary. This code skips exactly two bytes.
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[next - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = param(headers, "name"), file = param(headers, "filename");
            if (file != null) {
                m.file = data;
                m.fileName = file;
            } else if (name != null) {
                m.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        return m;
    }

    /** A quoted parameter of the Content-Disposition line, e.g. name="mobile". */
    private static String param(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
