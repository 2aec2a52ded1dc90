package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** The app's wire formats: sync packages, upload sections, query strings, gzip and XML. */
final class Wire {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Wire() {
    }

    static String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(256) | 0x100).substring(1));
        }
        return sb.toString();
    }

    // ---- sync packages: =<entity>^|f1|f2^|f1|f2* ----

    /** Escapes one field: '|' and '\' keep their backslash in the app's parser, = ^ * lose it. */
    static String escapeField(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : (value == null ? "" : value).toCharArray()) {
            if (c == '\\' || c == '|' || c == '=' || c == '^' || c == '*') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** One entity block. Each record starts with '|', which the app skips. Null for no records. */
    static String entity(int id, List<List<String>> records) {
        if (records.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("=").append(id);
        for (List<String> fields : records) {
            sb.append('^');
            for (String field : fields) {
                sb.append('|').append(escapeField(field));
            }
        }
        return sb.append('*').toString();
    }

    static String entity(int id, String... fields) {
        List<List<String>> records = new ArrayList<List<String>>();
        List<String> record = new ArrayList<String>();
        for (String field : fields) {
            record.add(field);
        }
        records.add(record);
        return entity(id, records);
    }

    /** Fills ${host}, ${port}, ${base}, ${now} and ${today}. */
    static String fill(String value, String host, int port) {
        if (value.indexOf("${") < 0) {
            return value;
        }
        Date now = new Date();
        return value.replace("${host}", host).replace("${port}", String.valueOf(port))
                .replace("${base}", "http://" + host + ":" + port)
                .replace("${now}", new SimpleDateFormat("yyyyMMddHHmmss").format(now))
                .replace("${today}", new SimpleDateFormat("yyyyMMdd").format(now));
    }

    // ---- upload sections: NAME=f1|f2^f1|f2^*NAME2=...* ----

    /** Splits the body into sections of records of fields, undoing the app's escapes. */
    static Map<String, List<List<String>>> parseSections(String body) {
        Map<String, List<List<String>>> sections = new LinkedHashMap<String, List<List<String>>>();
        String name = null;
        List<List<String>> records = null;
        List<String> fields = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (escaped) {
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (name == null) {
                if (c == '=') {
                    name = sb.toString().trim();
                    records = sections.get(name);
                    if (records == null) {
                        records = new ArrayList<List<String>>();
                        sections.put(name, records);
                    }
                    sb.setLength(0);
                } else {
                    sb.append(c);
                }
            } else if (c == '|') {
                fields.add(decodeField(sb.toString()));
                sb.setLength(0);
            } else if (c == '^' || c == '*') {
                if (c == '^' || sb.length() > 0 || !fields.isEmpty()) {
                    fields.add(decodeField(sb.toString()));
                    records.add(fields);
                }
                fields = new ArrayList<String>();
                sb.setLength(0);
                if (c == '*') {
                    name = null;
                }
            } else {
                sb.append(c);
            }
        }
        return sections;
    }

    private static String decodeField(String value) {
        return value.replace("%%22", "\"").replace("%%2B", "+").replace("%26", "&").replace("%%25", "%");
    }

    // ---- HTTP helpers ----

    /** Splits a query string; values are kept as sent (the app does not encode them). */
    static Map<String, String> query(String rawQuery, boolean decode) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(key, decode ? formDecode(value) : value);
        }
        return result;
    }

    static String formDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    static byte[] gzip(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    // ---- XML ----

    static Element parseXml(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** Text of the first element with this name under root, or null. */
    static String xmlText(Element root, String name) {
        if (root == null) {
            return null;
        }
        NodeList list = root.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    static String xmlEscape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String jsonEscape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static String htmlEscape(String value) {
        return xmlEscape(value);
    }
}
