// Stand-in for the Google Drive v3 REST service (www.googleapis.com/drive/v3), which can't be
// reached here. A small HTTP server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1,
// that keeps files in memory while it runs and answers the four calls BF Notes makes through the
// real google-api-services-drive client:
//   files().create  POST /upload/drive/v3/files?uploadType=resumable with the JSON metadata (name,
//                   mimeType, parents), then PUT of the content to the session URL it answers in
//                   Location (the client's default); or POST ...?uploadType=multipart with a
//                   multipart/related body of both. Answers the new file (fresh id, name).
//   files().list    GET /drive/v3/files?spaces=appDataFolder: {"files": [{id, name}...]}
//   files().get     GET /download/drive/v3/files/ID?alt=media (or /drive/v3/...): the content
//   files().delete  DELETE /drive/v3/files/ID: 204
// An unknown id answers 404. The app is pointed at it with the system property
// bfnotes.drive.rootUrl (http://127.0.0.1:PORT/). Start it alone with
//   java stubs/com/google/api/services/drive/DriveStandInServer.java [port]
// (no port or 0 picks a free one); each request is logged to stderr.
package com.google.api.services.drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStandInServer {
    /** A stored file: its metadata and content. */
    public static class StoredFile {
        public final String id, name, mimeType;
        public final List<String> parents;
        public final byte[] content;

        StoredFile(String id, String name, String mimeType, List<String> parents, byte[] content) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parents = parents;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String> uploadMetadata = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadContent = new HashMap<>();
    private int nextId = 1;

    /** Starts listening on 127.0.0.1:port; port 0 picks a free one. */
    public DriveStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "application/json", error(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root URL to give the Drive client, e.g. http://127.0.0.1:8080/ */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<>(files.values());
    }

    /** Stores a text file in appDataFolder, as an upload from elsewhere would; returns its id. */
    public synchronized String addFile(String name, String content) {
        String id = "standin-file-" + nextId++;
        files.put(id, new StoredFile(id, name, "text/plain", List.of("appDataFolder"), content.getBytes(StandardCharsets.UTF_8)));
        return id;
    }

    public synchronized void removeFile(String id) {
        files.remove(id);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // The client gzips uploads unless told not to.
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        byte[] body = (gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
        System.err.println("DriveStandInServer: " + method + " " + exchange.getRequestURI()
                + (contentType != null ? " [" + contentType + (gzip ? ", gzip" : "") + ", " + body.length + " bytes]" : ""));

        if (method.equals("POST") && path.equals("/upload/drive/v3/files") && "resumable".equals(param(query, "uploadType"))) {
            // Resumable upload, the client's default: the metadata now, the content in PUTs to
            // the session URL given in Location.
            String session = "upload-" + nextId++;
            uploadMetadata.put(session, new String(body, StandardCharsets.UTF_8));
            uploadContent.put(session, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("PUT") && path.equals("/upload/drive/v3/files")) {
            String session = param(query, "upload_id");
            ByteArrayOutputStream content = uploadContent.get(session);
            if (content == null) {
                send(exchange, 404, "application/json", error(404, "No upload session " + session));
                return;
            }
            content.write(body);
            // Content-Range: bytes FIRST-LAST/TOTAL; until TOTAL bytes are in, answer 308.
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            Matcher total = Pattern.compile("/(\\d+)$").matcher(range == null ? "" : range);
            if (total.find() && content.size() < Long.parseLong(total.group(1))) {
                if (content.size() > 0) exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
                exchange.sendResponseHeaders(308, -1);
                return;
            }
            uploadContent.remove(session);
            store(exchange, uploadMetadata.remove(session), content.toByteArray());
        } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")) {
            // Multipart upload (uploadType=multipart): a multipart/related body of the metadata
            // and the content.
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (!boundary.find()) {
                send(exchange, 400, "application/json", error(400, "Expected a multipart/related body"));
                return;
            }
            // Parts as ISO-8859-1 text, so each byte stays one char and the content bytes survive.
            String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)));
            List<String> bodies = new ArrayList<>();
            for (String part : parts) {
                int start = part.indexOf("\r\n\r\n");
                if (start < 0 || part.startsWith("--")) continue;
                String partBody = part.substring(start + 4);
                bodies.add(partBody.endsWith("\r\n") ? partBody.substring(0, partBody.length() - 2) : partBody);
            }
            if (bodies.size() != 2) {
                send(exchange, 400, "application/json", error(400, "Expected metadata and media parts"));
                return;
            }
            store(exchange, new String(bodies.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    bodies.get(1).getBytes(StandardCharsets.ISO_8859_1));
        } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
            String spaces = param(query, "spaces");
            boolean appData = spaces != null && spaces.contains("appDataFolder");
            StringBuilder json = new StringBuilder("{\"kind\":\"drive#fileList\",\"files\":[");
            for (StoredFile file : files.values()) {
                if (file.parents.contains("appDataFolder") != appData) continue;
                if (json.charAt(json.length() - 1) == '}') json.append(',');
                json.append("{\"kind\":\"drive#file\",\"id\":\"").append(file.id).append("\",\"name\":")
                        .append(quote(file.name)).append('}');
            }
            send(exchange, 200, "application/json", json.append("]}").toString());
        } else if (path.matches("(/download)?/drive/v3/files/[^/]+") && (method.equals("GET") || method.equals("DELETE"))) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            StoredFile file = files.get(id);
            if (file == null) {
                send(exchange, 404, "application/json", error(404, "File not found: " + id + "."));
            } else if (method.equals("DELETE")) {
                files.remove(id);
                exchange.sendResponseHeaders(204, -1);
            } else if ("media".equals(param(query, "alt"))) {
                exchange.getResponseHeaders().set("Content-Type", file.mimeType != null ? file.mimeType : "application/octet-stream");
                exchange.sendResponseHeaders(200, file.content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file.content);
                }
            } else {
                send(exchange, 200, "application/json", "{\"kind\":\"drive#file\",\"id\":\"" + id + "\",\"name\":"
                        + quote(file.name) + ",\"mimeType\":" + quote(file.mimeType) + "}");
            }
        } else {
            send(exchange, 404, "application/json", error(404, "Not handled by the stand-in: " + method + " " + path));
        }
    }

    /** Stores an uploaded file and answers its resource. */
    private void store(HttpExchange exchange, String metadata, byte[] content) throws IOException {
        List<String> parents = new ArrayList<>();
        Matcher parentsArray = Pattern.compile("\"parents\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(metadata);
        if (parentsArray.find()) {
            Matcher item = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(parentsArray.group(1));
            while (item.find()) parents.add(unescape(item.group(1)));
        }
        String id = "standin-file-" + nextId++;
        StoredFile file = new StoredFile(id, field(metadata, "name"), field(metadata, "mimeType"), parents, content);
        files.put(id, file);
        send(exchange, 200, "application/json", "{\"kind\":\"drive#file\",\"id\":\"" + id + "\",\"name\":"
                + quote(file.name) + ",\"mimeType\":" + quote(file.mimeType) + "}");
    }

    private static String param(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    /** The string value of a top-level key of a flat JSON object, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String quote(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        DriveStandInServer server = new DriveStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Drive stand-in listening on " + server.getRootUrl());
    }
}
