// Stand-in for the Google Drive v3 REST service (www.googleapis.com/drive/v3), which can't be
// reached here. A small HTTP server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1,
// that keeps files in memory while it runs and answers the four calls BF Notes makes through the
// real google-api-services-drive client:
//   files().create  POST /upload/drive/v3/files?uploadType=resumable with the JSON metadata (name,
//                   parents), then PUT of the content to the session URL it answers in Location
//                   (the client's upload). Answers the new file (fresh id, name).
//   files().list    GET /drive/v3/files?spaces=appDataFolder: {"files": [{id, name}...]}
//   files().get     GET /download/drive/v3/files/ID?alt=media: the content
//   files().delete  DELETE /drive/v3/files/ID: 204
// An unknown id answers 404. JSON is read and written with the Drive client's own model classes
// and GsonFactory. The app is pointed at it with the system property bfnotes.drive.rootUrl
// (http://127.0.0.1:PORT/). Start it alone with
//   mvn -B -q compile exec:java -Dexec.mainClass=com.google.api.services.drive.DriveStandInServer [-Ddrive.port=PORT]
// (no port or 0 picks a free one); each request is logged to stderr.
package com.google.api.services.drive;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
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
    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

    /** A stored file: its metadata and content. */
    public static class StoredFile {
        public final String id, name;
        public final List<String> parents;
        public final byte[] content;

        StoredFile(String id, String name, List<String> parents, byte[] content) {
            this.id = id;
            this.name = name;
            this.parents = parents;
            this.content = content;
        }
    }

    private final HttpServer server;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, File> uploadMetadata = new HashMap<>();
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
                sendError(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The root URL to give the Drive client, e.g. http://127.0.0.1:8080/ */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<>(files.values());
    }

    /** Stores a text file in appDataFolder, as an upload from elsewhere would; returns its id. */
    public synchronized String addFile(String name, String content) {
        String id = "standin-file-" + nextId++;
        files.put(id, new StoredFile(id, name, List.of("appDataFolder"), content.getBytes(StandardCharsets.UTF_8)));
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
        // The client gzips uploads unless told not to.
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        byte[] body = (gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
        System.err.println("DriveStandInServer: " + method + " " + exchange.getRequestURI() + " [" + body.length + " bytes]");

        if (method.equals("POST") && path.equals("/upload/drive/v3/files") && "resumable".equals(param(query, "uploadType"))) {
            // The metadata now, the content in PUTs to the session URL given in Location.
            String session = "upload-" + nextId++;
            uploadMetadata.put(session, JSON.fromString(new String(body, StandardCharsets.UTF_8), File.class));
            uploadContent.put(session, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("PUT") && path.equals("/upload/drive/v3/files")) {
            String session = param(query, "upload_id");
            ByteArrayOutputStream content = uploadContent.get(session);
            if (content == null) {
                sendError(exchange, 404, "No upload session " + session);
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
            File metadata = uploadMetadata.remove(session);
            String id = "standin-file-" + nextId++;
            List<String> parents = metadata.getParents() != null ? metadata.getParents() : List.of();
            files.put(id, new StoredFile(id, metadata.getName(), parents, content.toByteArray()));
            send(exchange, 200, "application/json", JSON.toString(new File().setId(id).setName(metadata.getName())));
        } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
            String spaces = param(query, "spaces");
            boolean appData = spaces != null && spaces.contains("appDataFolder");
            List<File> listed = new ArrayList<>();
            for (StoredFile file : files.values()) {
                if (file.parents.contains("appDataFolder") == appData) listed.add(new File().setId(file.id).setName(file.name));
            }
            send(exchange, 200, "application/json", JSON.toString(new FileList().setFiles(listed)));
        } else if (path.matches("(/download)?/drive/v3/files/[^/]+") && (method.equals("GET") || method.equals("DELETE"))) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            StoredFile file = files.get(id);
            if (file == null) {
                sendError(exchange, 404, "File not found: " + id + ".");
            } else if (method.equals("DELETE")) {
                files.remove(id);
                exchange.sendResponseHeaders(204, -1);
            } else {
                send(exchange, 200, "application/octet-stream", file.content);
            }
        } else {
            sendError(exchange, 404, "Not handled by the stand-in: " + method + " " + path);
        }
    }

    private static String param(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "application/json", JSON.toString(Map.of("error", Map.of("code", code, "message", message))));
    }

    public static void main(String[] args) throws IOException {
        DriveStandInServer server = new DriveStandInServer(Integer.getInteger("drive.port", 0));
        System.out.println("Drive stand-in listening on " + server.getRootUrl());
    }
}
