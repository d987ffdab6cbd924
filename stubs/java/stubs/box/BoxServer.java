/*
 * Stand-in for the Box cloud storage server (which can't be had here): an HTTP server on
 * loopback that holds one account's folders and files in memory and answers the calls the Box
 * client stand-in makes (ticket, login page, auth token, account info, folder listing, download,
 * upload, logout), computing each answer from what it holds. Point the client at it with the
 * system property box.server=<getBaseUrl()>.
 * Run alone: java -cp <classes> stubs.box.BoxServer <port> <email> <password>
 */
package stubs.box;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BoxServer {
    static class Folder {
        long id;
        long parentId;
        String name;
        long created = System.currentTimeMillis() / 1000;
    }

    static class StoredFile {
        long id;
        long folderId;
        String name;
        byte[] data;
        long created = System.currentTimeMillis() / 1000;
    }

    private final String email;
    private final String password;
    private final long spaceAmount;
    private final Map<Long, Folder> folders = new LinkedHashMap<>();
    private final Map<Long, StoredFile> files = new LinkedHashMap<>();
    /** Tickets handed out, with the e-mail of the user who logged in with each (null until then). */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private long nextId = 1;
    private HttpServer server;

    public BoxServer(String email, String password, long spaceAmount) {
        this.email = email;
        this.password = password;
        this.spaceAmount = spaceAmount;
        Folder root = new Folder();
        root.name = "";
        folders.put(0L, root);
    }

    public synchronized long addFolder(long parentId, String name) {
        Folder folder = new Folder();
        folder.id = nextId++;
        folder.parentId = parentId;
        folder.name = name;
        folders.put(folder.id, folder);
        return folder.id;
    }

    public synchronized long addFile(long folderId, String name, byte[] data) {
        StoredFile file = new StoredFile();
        file.id = nextId++;
        file.folderId = folderId;
        file.name = name;
        file.data = data;
        files.put(file.id, file);
        return file.id;
    }

    /** The file named name in folder folderId, or null. */
    public synchronized byte[] fileData(long folderId, String name) {
        for (StoredFile file : files.values()) {
            if (file.folderId == folderId && file.name.equals(name)) return file.data;
        }
        return null;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/1.0/rest", this::rest);
        server.createContext("/api/1.0/auth/", this::auth);
        server.createContext("/api/1.0/download/", this::download);
        server.createContext("/api/1.0/upload/", this::upload);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void rest(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String action = String.valueOf(query.get("action"));
        String apiKey = query.get("api_key");
        String user = tokens.get(query.get("auth_token"));
        StringBuilder body = new StringBuilder();
        String status;
        if (apiKey == null || apiKey.isEmpty()) {
            status = "application_restricted";
        } else if (action.equals("get_ticket")) {
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, null);
            status = "get_ticket_ok";
            body.append("<ticket>").append(ticket).append("</ticket>");
        } else if (action.equals("get_auth_token")) {
            String ticketUser = tickets.get(query.get("ticket"));
            if (ticketUser == null) {
                status = "not_logged_in";
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, ticketUser);
                tickets.remove(query.get("ticket"));
                status = "get_auth_token_ok";
                body.append("<auth_token>").append(token).append("</auth_token>").append(userXml());
            }
        } else if (user == null) {
            status = "not_logged_in";
        } else if (action.equals("get_account_info")) {
            status = "get_account_info_ok";
            body.append(userXml());
        } else if (action.equals("logout")) {
            tokens.remove(query.get("auth_token"));
            status = "logout_ok";
        } else if (action.equals("get_account_tree")) {
            Folder folder = folders.get(parseId(query.get("folder_id")));
            if (folder == null) {
                status = "e_folder_id";
            } else {
                status = "listing_ok";
                body.append("<tree>");
                folderXml(body, folder, !"onelevel".equals(query.get("params[]")) ? Integer.MAX_VALUE : 1);
                body.append("</tree>");
            }
        } else {
            status = "unknown_action";
        }
        send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status
                + "</status>" + body + "</response>").getBytes(StandardCharsets.UTF_8));
    }

    private String userXml() {
        long used = 0;
        for (StoredFile file : files.values()) used += file.data.length;
        return "<user><login>" + escape(email) + "</login><email>" + escape(email) + "</email><space_amount>"
                + spaceAmount + "</space_amount><space_used>" + used + "</space_used></user>";
    }

    private void folderXml(StringBuilder out, Folder folder, int depth) {
        out.append("<folder id=\"").append(folder.id).append("\" name=\"").append(escape(folder.name))
                .append("\" created=\"").append(folder.created).append("\" updated=\"").append(folder.created)
                .append("\" size=\"").append(size(folder)).append("\">");
        if (depth > 0) {
            out.append("<folders>");
            for (Folder child : folders.values()) {
                if (child.id != folder.id && child.parentId == folder.id) folderXml(out, child, depth - 1);
            }
            out.append("</folders><files>");
            for (StoredFile file : files.values()) {
                if (file.folderId == folder.id) {
                    out.append("<file id=\"").append(file.id).append("\" name=\"").append(escape(file.name))
                            .append("\" size=\"").append(file.data.length).append("\" created=\"").append(file.created)
                            .append("\" updated=\"").append(file.created).append("\"/>");
                }
            }
            out.append("</files>");
        }
        out.append("</folder>");
    }

    private long size(Folder folder) {
        long size = 0;
        for (StoredFile file : files.values()) if (file.folderId == folder.id) size += file.data.length;
        for (Folder child : folders.values()) if (child.id != folder.id && child.parentId == folder.id) size += size(child);
        return size;
    }

    /** The login page of a ticket: a form, and on a right e-mail and password the ticket is the user's. */
    private synchronized void auth(HttpExchange exchange) throws IOException {
        String ticket = exchange.getRequestURI().getPath().substring("/api/1.0/auth/".length());
        String message = "";
        if (!tickets.containsKey(ticket)) {
            send(exchange, 404, "text/html", "<html><body>Unknown ticket</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (email.equals(fields.get("login")) && password.equals(fields.get("password"))) {
                tickets.put(ticket, email);
                send(exchange, 200, "text/html", "<html><body>Logged in</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            message = "<p>Wrong e-mail or password</p>";
        }
        send(exchange, 200, "text/html", ("<html><body>" + message + "<form method=\"post\">"
                + "<input name=\"login\"/><input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"Log in\"/>"
                + "</form></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void download(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/api/1.0/download/".length()).split("/");
        StoredFile file = parts.length >= 2 ? files.get(parseId(parts[1])) : null;
        if (!tokens.containsKey(parts[0])) {
            send(exchange, 401, "text/plain", "not_logged_in".getBytes(StandardCharsets.UTF_8));
        } else if (file == null) {
            send(exchange, 404, "text/plain", "file_not_found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", file.data);
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/api/1.0/upload/".length()).split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        synchronized (this) {
            String status;
            String fileXml = "";
            long folderId = parts.length >= 2 ? parseId(parts[1]) : -1;
            int b = contentType.indexOf("boundary=");
            if (!tokens.containsKey(parts[0])) {
                status = "not_logged_in";
            } else if (!folders.containsKey(folderId)) {
                status = "e_folder_id";
            } else if (b < 0) {
                status = "upload_no_files_found";
            } else {
                String latin = new String(body, StandardCharsets.ISO_8859_1);
                String boundary = "--" + contentType.substring(b + "boundary=".length());
                int start = latin.indexOf("filename=\"");
                int headerEnd = latin.indexOf("\r\n\r\n", start);
                int end = latin.indexOf("\r\n" + boundary, headerEnd);
                if (start < 0 || headerEnd < 0 || end < 0) {
                    status = "upload_no_files_found";
                } else {
                    String name = new String(latin.substring(start + 10, latin.indexOf('"', start + 10))
                            .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    byte[] data = latin.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                    long id = addFile(folderId, name, data);
                    status = "upload_ok";
                    fileXml = "<id>" + id + "</id><name>" + escape(name) + "</name><size>" + data.length
                            + "</size><folder_id>" + folderId + "</folder_id>";
                }
            }
            send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status
                    + "</status>" + fileXml + "</response>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BoxServer box = new BoxServer(args[1], args[2], 1L << 30);
        box.start(Integer.parseInt(args[0]));
        System.out.println("Box stand-in at " + box.getBaseUrl());
    }
}
