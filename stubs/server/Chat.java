// Stand-in for the app's backend, which can't be had: the chat routes of ApiServer (rooms, text/image/location
// messages); each message goes to the other member as the data push FirebaseService.onMessageReceived reads.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class Chat {

    private Chat() {
    }

    /**
     * The room of room-id, which the caller must be in, or (without room-id) a new one with the target user: the
     * target is "<nama>/<telp>/<id>" (or, id first, "<id>/<telp>/<nama>"), the title "<listing>/-/<anything>" is
     * kept as "<listing>/-/<target id>", the form Message and FirebaseService parse. Answers the room or the error message.
     */
    private static Object room(Db db, Db.User u, Req r) {
        String id = r.s("room-id");
        if (id != null) {
            Db.Room room = db.rooms.get(id);
            return room != null && (room.a == u.id || room.b == u.id) ? room : "Percakapan tidak ditemukan";
        }
        String[] t = String.valueOf(r.s("target")).split("/");
        Db.User target = t[0].matches("\\d+") ? db.user(Long.parseLong(t[0])) : null;
        if (target == null && t[t.length - 1].matches("\\d+")) target = db.user(Long.parseLong(t[t.length - 1]));
        if (target == null) return "Penerima tidak ditemukan";
        if (target.id == u.id) return "Tidak dapat mengirim pesan ke diri sendiri";
        Db.Room room = new Db.Room();
        room.id = "R" + db.next();
        room.title = (r.s("title") == null ? "" : r.s("title").split("/-/")[0]) + "/-/" + target.id;
        room.a = u.id;
        room.b = target.id;
        db.rooms.put(room.id, room);
        return room;
    }

    private static void send(ApiServer s, Db.Room room, Db.User u, String type, String body) {
        Db.Msg m = new Db.Msg();
        m.sender = u.id;
        m.type = type;
        m.body = body;
        m.date = Db.fmt(System.currentTimeMillis());
        room.messages.add(m);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("tipe", "chat");
        data.put("room-id", room.id);
        data.put("sender", u.nama + "/" + u.telp + "/" + u.id);
        data.put("title", room.title);
        data.put("message-type", type);
        data.put("body", body);
        s.push(room.a == u.id ? room.b : room.a, data);
    }

    static void routes(ApiServer s) {
        Db db = s.db;
        s.route("POST", "v1/chat/send", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            if (ApiServer.blank(r.s("text"))) return s.fail("Pesan tidak boleh kosong");
            Object room = room(db, u, r);
            if (room instanceof String) return s.fail((String) room);
            send(s, (Db.Room) room, u, "TEXT", r.s("text"));
            return s.ok(((Db.Room) room).id);
        });
        s.route("POST", "v1/chat/send/image", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            if (!ApiServer.isImage(r.file)) return s.fail("File harus berupa gambar");
            Object room = room(db, u, r);
            if (room instanceof String) return s.fail((String) room);
            String name = "c" + db.next() + ApiServer.ext(r.file);
            db.files.put(name, r.file);
            send(s, (Db.Room) room, u, "IMAGE", name);
            return s.ok(name);
        });
        s.route("POST", "v1/chat/send/location", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            String[] p = String.valueOf(r.s("text")).split(",");
            try {
                if (p.length != 2) throw new NumberFormatException();
                Double.parseDouble(p[0].trim());
                Double.parseDouble(p[1].trim());
            } catch (NumberFormatException e) {
                return s.fail("Lokasi tidak valid");
            }
            Object room = room(db, u, r);
            if (room instanceof String) return s.fail((String) room);
            send(s, (Db.Room) room, u, "LOCATION", r.s("text"));
            return s.ok(null);
        });
    }
}
