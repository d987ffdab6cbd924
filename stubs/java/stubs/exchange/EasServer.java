package stubs.exchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in Exchange ActiveSync server (tests and tries only; no Exchange server can be had here).
 * An HTTP server on 127.0.0.1 that holds one user's folders and items in memory and answers the
 * ActiveSync commands the app sends (protocol 12.1): FolderSync, Sync (adds, changes, deletes,
 * fetches, window and MoreAvailable), MoveItems, Search (mail and GAL), Settings (out of office), SendMail,
 * SmartForward, SmartReply and MeetingResponse. Every answer is computed from what it holds and
 * what it is sent. Run: java stubs.exchange.EasServer PORT USER PASSWORD
 */
public class EasServer {
    /** A folder: server id, parent id, name and ActiveSync folder type (2 inbox, 4 deleted, 5 sent, 7 tasks, 8 calendar, 9 contacts...). */
    public static class Folder {
        public final String id;
        public final String parentId;
        public final String name;
        public final int type;
        final List<Item> items = new ArrayList<>();

        Folder(String id, String parentId, String name, int type) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.type = type;
        }
    }

    /** An item: its ApplicationData values by tag (body data 1099, body type 1094, flag status 187...). */
    public static class Item {
        public String serverId;
        public final Map<Integer, String> fields = new LinkedHashMap<>();
        public int meetingResponse;

        public String get(int tag) {
            return fields.get(tag);
        }
    }

    private final String user;
    private final String password;
    private HttpServer http;
    private int nextId = 1;
    private final Map<String, Folder> folders = new LinkedHashMap<>();
    // What the client was last told: folder ids, and per collection each item's fingerprint
    private int folderSyncKey = 0;
    private final List<String> clientFolders = new ArrayList<>();
    private final Map<String, Integer> syncKeys = new HashMap<>();
    private final Map<String, Map<String, String>> clientViews = new HashMap<>();
    public final List<String> sentMime = new ArrayList<>();
    /** The global address list: each entry's GAL values by tag (DisplayName 1029 ... EmailAddress 1039). */
    private final List<Map<Integer, String>> gal = new ArrayList<>();
    public int oofState;
    public String oofStart;
    public String oofEnd;
    public String oofMessage;

    public EasServer(String user, String password) {
        this.user = user;
        this.password = password;
        addFolder("1", "0", "Inbox", 2);
        addFolder("2", "0", "Drafts", 3);
        addFolder("3", "0", "Deleted Items", 4);
        addFolder("4", "0", "Sent Items", 5);
        addFolder("5", "0", "Outbox", 6);
        addFolder("6", "0", "Tasks", 7);
        addFolder("7", "0", "Calendar", 8);
        addFolder("9", "0", "Contacts", 9);
        nextId = 100;
    }

    public static void main(String[] args) throws IOException {
        EasServer server = new EasServer(args.length > 1 ? args[1] : "user@example.test",
                args.length > 2 ? args[2] : "password");
        System.out.println("Exchange stand-in on 127.0.0.1:" + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/Microsoft-Server-ActiveSync", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Folder addFolder(String id, String parentId, String name, int type) {
        Folder f = new Folder(id, parentId, name, type);
        folders.put(id, f);
        return f;
    }

    /** Adds a GAL entry; the words of its display name, its first and last name and its e-mail are searched by prefix. */
    public synchronized void addGalEntry(String displayName, String firstName, String lastName, String email,
            String phone, String mobilePhone, String company, String title) {
        Map<Integer, String> entry = new LinkedHashMap<>();
        String[] values = {displayName, phone, title, company, firstName, lastName, mobilePhone, email};
        int[] tags = {1029, 1030, 1032, 1033, 1035, 1036, 1038, 1039};
        for (int i = 0; i < tags.length; i++) {
            if (values[i] != null) entry.put(tags[i], values[i]);
        }
        gal.add(entry);
    }

    public synchronized Folder folderOfType(int type) {
        for (Folder f : folders.values()) {
            if (f.type == type) return f;
        }
        return null;
    }

    public synchronized List<Item> items(String folderId) {
        return new ArrayList<>(folders.get(folderId).items);
    }

    /** Puts a message into a folder as if it had arrived; returns its server id. */
    public synchronized String deliver(String folderId, String from, String to, String subject, String body) {
        Item item = new Item();
        item.fields.put(150, to);
        item.fields.put(152, from);
        item.fields.put(148, subject);
        item.fields.put(143, date(System.currentTimeMillis()));
        item.fields.put(149, "0");
        item.fields.put(147, "IPM.Note");
        item.fields.put(1094, "1");
        item.fields.put(1099, body);
        return store(folders.get(folderId), item);
    }

    /** Puts an item (an event, contact or task) with the given values into a folder; returns its server id. */
    public synchronized String add(String folderId, Map<Integer, String> fields) {
        Item item = new Item();
        item.fields.putAll(fields);
        return store(folders.get(folderId), item);
    }

    private String store(Folder folder, Item item) {
        item.serverId = folder.id + ":" + (nextId++);
        folder.items.add(item);
        return item.serverId;
    }

    public synchronized Item find(String serverId) {
        for (Folder f : folders.values()) {
            for (Item i : f.items) {
                if (i.serverId.equals(serverId)) return i;
            }
        }
        return null;
    }

    private Folder folderOf(Item item) {
        for (Folder f : folders.values()) {
            if (f.items.contains(item)) return f;
        }
        return null;
    }

    private static String date(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    // ---- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (user + ":" + password).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(auth)) {
                ex.sendResponseHeaders(401, -1);
                return;
            }
            if ("OPTIONS".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().add("MS-ASProtocolVersions", "2.5,12.0,12.1");
                ex.getResponseHeaders().add("MS-ASProtocolCommands",
                        "Sync,SendMail,SmartForward,SmartReply,FolderSync,MoveItems,MeetingResponse,Search,Settings");
                ex.sendResponseHeaders(200, -1);
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            byte[] body = readAll(ex.getRequestBody());
            Wbxml answer;
            synchronized (this) {
                answer = answer(query, body);
            }
            if (answer == null) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            byte[] out = answer.toBytes();
            ex.getResponseHeaders().add("Content-Type", "application/vnd.ms-sync.wbxml");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private Wbxml answer(Map<String, String> query, byte[] body) {
        String cmd = query.get("Cmd");
        switch (cmd == null ? "" : cmd) {
            case "FolderSync": return folderSync(Wbxml.parse(body));
            case "Sync": return sync(Wbxml.parse(body));
            case "MoveItems": return moveItems(Wbxml.parse(body));
            case "Search": return search(Wbxml.parse(body));
            case "Settings": return settings(Wbxml.parse(body));
            case "MeetingResponse": return meetingResponse(Wbxml.parse(body));
            case "SendMail":
            case "SmartForward":
            case "SmartReply":
                send(new String(body, StandardCharsets.UTF_8), find(String.valueOf(query.get("ItemId"))));
                return null;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    // ---- FolderSync
    private Wbxml folderSync(Wbxml request) {
        Wbxml root = new Wbxml(470);
        if ("0".equals(request.value(466))) clientFolders.clear();
        root.add(460, 1).add(466, ++folderSyncKey);
        Wbxml changes = root.add(462);
        int count = 0;
        for (Folder f : folders.values()) {
            if (!clientFolders.contains(f.id)) {
                changes.add(463).add(456, f.id).add(457, f.parentId).add(455, f.name).add(458, f.type);
                clientFolders.add(f.id);
                count++;
            }
        }
        for (String id : new ArrayList<>(clientFolders)) {
            if (!folders.containsKey(id)) {
                changes.add(464).add(456, id);
                clientFolders.remove(id);
                count++;
            }
        }
        changes.children.add(0, new Wbxml(471));
        changes.children.get(0).text = String.valueOf(count);
        return root;
    }

    // ---- Sync
    private String fingerprint(Item item) {
        return item.get(149) + "/" + item.get(187) + "/" + item.fields.size() + "/" + item.fields.hashCode();
    }

    private Wbxml sync(Wbxml request) {
        Wbxml root = new Wbxml(5);
        Wbxml outCollections = root.add(28);
        for (Wbxml collection : request.child(28).all(15)) {
            String folderId = collection.value(18);
            Folder folder = folders.get(folderId);
            Wbxml out = outCollections.add(15);
            if (collection.value(16) != null) out.add(16, collection.value(16));
            String key = collection.value(11);
            Integer current = syncKeys.get(folderId);
            if (folder == null || !("0".equals(key) || String.valueOf(current).equals(key))) {
                out.add(11, key).add(18, folderId).add(14, folder == null ? 8 : 3);
                continue;
            }
            int newKey = "0".equals(key) ? 1 : current + 1;
            syncKeys.put(folderId, newKey);
            out.add(11, newKey).add(18, folderId).add(14, 1);
            Map<String, String> view;
            if ("0".equals(key)) {
                clientViews.put(folderId, new LinkedHashMap<>());
                continue;
            }
            view = clientViews.get(folderId);
            Wbxml responses = new Wbxml(6);
            Wbxml commands = collection.child(22);
            boolean deletesAsMoves = collection.child(30) != null && !"0".equals(collection.value(30));
            for (Wbxml command : commands == null ? new ArrayList<Wbxml>() : commands.children) {
                String serverId = command.value(13);
                Item item = serverId == null ? null : find(serverId);
                if (command.tag == 7) {
                    Item added = new Item();
                    flatten(command.child(29), added.fields);
                    store(folder, added);
                    view.put(added.serverId, fingerprint(added));
                    responses.add(7).add(12, command.value(12)).add(13, added.serverId).add(14, 1);
                } else if (item == null) {
                    responses.add(command.tag).add(13, serverId).add(14, 8);
                } else if (command.tag == 8) {
                    Wbxml data = command.child(29);
                    if (data.child(186) != null && data.child(186).children.isEmpty()) item.fields.remove(187);
                    flatten(data, item.fields);
                    view.put(serverId, fingerprint(item));
                } else if (command.tag == 9) {
                    folder.items.remove(item);
                    view.remove(serverId);
                    Folder trash = folderOfType(4);
                    if (deletesAsMoves && trash != null && trash != folder) {
                        store(trash, item);
                    }
                } else if (command.tag == 10) {
                    Wbxml fetch = responses.add(10).add(13, serverId).add(14, 1);
                    writeData(fetch.add(29), item, true);
                }
            }
            int window = collection.value(21) == null ? 100 : Integer.parseInt(collection.value(21));
            Wbxml outCommands = new Wbxml(22);
            int sent = 0;
            boolean more = false;
            for (Item item : folder.items) {
                String known = view.get(item.serverId);
                if (known != null && known.equals(fingerprint(item))) continue;
                if (sent == window) {
                    more = true;
                    break;
                }
                Wbxml command = outCommands.add(known == null ? 7 : 8).add(13, item.serverId);
                writeData(command.add(29), item, known == null);
                view.put(item.serverId, fingerprint(item));
                sent++;
            }
            for (String id : new ArrayList<>(view.keySet())) {
                boolean present = false;
                for (Item item : folder.items) present |= item.serverId.equals(id);
                if (!present && sent < window) {
                    outCommands.add(9).add(13, id);
                    view.remove(id);
                    sent++;
                } else if (!present) {
                    more = true;
                }
            }
            if (more) out.add(20);
            if (!outCommands.children.isEmpty()) out.children.add(outCommands);
            if (!responses.children.isEmpty()) out.children.add(responses);
        }
        return root;
    }

    private static void flatten(Wbxml data, Map<Integer, String> fields) {
        for (Wbxml c : data.children) {
            if (c.children.isEmpty()) {
                fields.put(c.tag, c.text == null ? "" : c.text);
            } else {
                flatten(c, fields);
            }
        }
    }

    /** Writes an item's values; a change of a mail item carries only its read and flag state. */
    private static void writeData(Wbxml data, Item item, boolean whole) {
        boolean mail = item.get(147) != null;
        Wbxml body = null;
        for (Map.Entry<Integer, String> e : item.fields.entrySet()) {
            int tag = e.getKey();
            if (tag == 187) continue;
            if (!whole && mail && tag != 149) continue;
            if (tag == 1094 || tag == 1099) {
                if (body == null) body = data.add(1098);
                body.add(tag, e.getValue());
            } else {
                data.add(tag, e.getValue());
            }
        }
        if (mail) {
            Wbxml flag = data.add(186);
            if (item.get(187) != null) flag.add(187, item.get(187));
        }
    }

    // ---- MoveItems
    private Wbxml moveItems(Wbxml request) {
        Wbxml root = new Wbxml(325);
        for (Wbxml move : request.all(326)) {
            Wbxml response = root.add(330).add(327, move.value(327));
            Item item = find(move.value(327));
            Folder to = folders.get(move.value(329));
            if (item == null || to == null) {
                response.add(331, item == null ? 1 : 2);
                continue;
            }
            Folder from = folderOf(item);
            from.items.remove(item);
            Map<String, String> fromView = clientViews.get(from.id);
            if (fromView != null) fromView.remove(item.serverId);
            store(to, item);
            Map<String, String> toView = clientViews.get(to.id);
            if (toView != null) toView.put(item.serverId, fingerprint(item));
            response.add(331, 3).add(332, item.serverId);
        }
        return root;
    }

    // ---- Search
    private Wbxml search(Wbxml request) {
        Wbxml store = request.child(967);
        if ("GAL".equals(store.value(968))) return galSearch(store);
        String text = store.child(969).child(979).value(981).toLowerCase(Locale.ROOT);
        String[] range = store.child(970).value(971).split("-");
        int first = Integer.parseInt(range[0]);
        int last = Integer.parseInt(range[1]);
        List<Item> found = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (f.type == 7 || f.type == 8 || f.type == 9) continue;
            for (Item i : f.items) {
                for (int tag : new int[] {148, 150, 152, 1099}) {
                    if (i.get(tag) != null && i.get(tag).toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(i);
                        break;
                    }
                }
            }
        }
        Wbxml root = new Wbxml(965);
        root.add(972, 1);
        Wbxml outStore = root.add(973).add(967);
        outStore.add(972, 1);
        for (int n = first; n <= last && n < found.size(); n++) {
            Item i = found.get(n);
            Wbxml result = outStore.add(974);
            result.add(16, "Email").add(984, i.serverId).add(18, folderOf(i).id);
            writeData(result.add(975), i, true);
        }
        if (found.size() > first) outStore.add(971, first + "-" + Math.min(last, found.size() - 1));
        outStore.add(976, found.size());
        return root;
    }

    /** GAL search: entries one of whose names, words of the display name or e-mail starts with the query. */
    private Wbxml galSearch(Wbxml store) {
        String text = store.value(969).toLowerCase(Locale.ROOT);
        String[] range = store.child(970).value(971).split("-");
        int first = Integer.parseInt(range[0]);
        int last = Integer.parseInt(range[1]);
        List<Map<Integer, String>> found = new ArrayList<>();
        for (Map<Integer, String> entry : gal) {
            boolean match = false;
            for (Map.Entry<Integer, String> e : entry.entrySet()) {
                int tag = e.getKey();
                if (tag != 1029 && tag != 1035 && tag != 1036 && tag != 1039) continue;
                for (String word : e.getValue().toLowerCase(Locale.ROOT).split("\\s+")) {
                    match |= word.startsWith(text);
                }
            }
            if (match) found.add(entry);
        }
        Wbxml root = new Wbxml(965);
        root.add(972, 1);
        Wbxml outStore = root.add(973).add(967);
        outStore.add(972, 1);
        for (int n = first; n <= last && n < found.size(); n++) {
            Wbxml properties = outStore.add(974).add(975);
            for (Map.Entry<Integer, String> e : found.get(n).entrySet()) {
                properties.add(e.getKey(), e.getValue());
            }
        }
        if (found.size() > first) outStore.add(971, first + "-" + Math.min(last, found.size() - 1));
        outStore.add(976, found.size());
        return root;
    }

    // ---- Settings (out of office)
    private Wbxml settings(Wbxml request) {
        Wbxml root = new Wbxml(1157);
        root.add(1158, 1);
        Wbxml oof = request.child(1161);
        Wbxml outOof = root.add(1161);
        outOof.add(1158, 1);
        if (oof.child(1160) != null) {
            Wbxml set = oof.child(1160);
            oofState = Integer.parseInt(set.value(1162));
            oofStart = set.value(1163);
            oofEnd = set.value(1164);
            for (Wbxml message : set.all(1165)) {
                if (message.child(1166) != null) {
                    oofMessage = "1".equals(message.value(1169)) ? message.value(1170) : null;
                }
            }
        } else {
            Wbxml get = outOof.add(1159);
            get.add(1162, oofState);
            if (oofStart != null) get.add(1163, oofStart).add(1164, oofEnd);
            Wbxml message = get.add(1165);
            message.add(1166);
            message.add(1169, oofMessage == null ? 0 : 1);
            if (oofMessage != null) message.add(1170, oofMessage);
            message.add(1171, "TEXT");
        }
        return root;
    }

    // ---- MeetingResponse
    private Wbxml meetingResponse(Wbxml request) {
        Wbxml root = new Wbxml(519);
        for (Wbxml r : request.all(521)) {
            String requestId = r.value(520);
            Item item = find(requestId);
            Wbxml result = root.add(522).add(520, requestId);
            if (item == null) {
                result.add(523, 2);
                continue;
            }
            int response = Integer.parseInt(r.value(524));
            item.meetingResponse = response;
            folderOf(item).items.remove(item);
            if (response == 3) {
                result.add(523, 1);
            } else {
                Item event = new Item();
                event.fields.put(294, item.get(148));
                result.add(523, 1).add(517, store(folderOfType(8), event));
            }
        }
        return root;
    }

    // ---- SendMail, SmartForward, SmartReply
    private void send(String mime, Item original) {
        sentMime.add(mime);
        int split = mime.indexOf("\r\n\r\n");
        String head = split < 0 ? mime : mime.substring(0, split);
        String body = split < 0 ? "" : mime.substring(split + 4);
        Map<String, String> headers = new HashMap<>();
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        if (original != null) body = body + "\r\n\r\n" + original.get(1099);
        String to = headers.get("to");
        String from = headers.get("from");
        String subject = headers.get("subject");
        deliver(folderOfType(5).id, from, to, subject, body);
        String recipients = (to == null ? "" : to) + "," + (headers.get("cc") == null ? "" : headers.get("cc"));
        if (recipients.toLowerCase(Locale.ROOT).contains(user.toLowerCase(Locale.ROOT))) {
            deliver(folderOfType(2).id, from, to, subject, body);
        }
    }
}
