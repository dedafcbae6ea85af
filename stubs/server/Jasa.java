// Stand-in for the app's backend, which can't be had: the service-listing ("jasa") routes of ApiServer (categories,
// packages, own listings and their edits, photos, views with their quotas and their daily recap, invoices with the
// transfer proof).
package server;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Jasa {

    private Jasa() {
    }

    static Db.Invoice invoice(Db db, String nomor) {
        for (Db.Invoice i : db.invoices) if (i.nomor.equals(nomor)) return i;
        return null;
    }

    /** Fills what the app reads but the store keeps otherwise: the packages (free tier, running subscription), expire. */
    private static Db.Jasa prep(Db db, Db.Jasa j) {
        j.paket = new ArrayList<>();
        j.paket.add(db.config.freeTier);
        if (j.sub != null && j.subActive()) j.paket.add(j.sub);
        j.expire = j.expireAt > 0 ? Db.fmt(j.expireAt) : null;
        return j;
    }

    private static Db.Jasa own(Db db, Db.User u, Long id) {
        Db.Jasa j = id == null ? null : db.jasa(id);
        return j != null && j.owner.id == u.id ? j : null;
    }

    static void routes(ApiServer s) {
        Db db = s.db;
        s.route("GET", "v1/jasa", r -> s.ok(db.jasaCategories));
        s.route("GET", "v1/jasa/paket", r -> {
            long ex = r.l("ex") == null ? 0 : r.l("ex");
            List<Db.Pkg> l = new ArrayList<>();
            for (Db.Pkg p : db.packages) if (p.ex == ex) l.add(p);
            return s.ok(l);
        });
        s.route("GET", "v1/jasa/user/cek", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            return s.ok(db.jasa.stream().anyMatch(j -> j.owner.id == u.id));
        });
        s.route("GET", "v1/jasa/user", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            List<Db.Jasa> l = new ArrayList<>();
            for (Db.Jasa j : db.jasa) if (j.owner.id == u.id) l.add(prep(db, j));
            return s.ok(l);
        });
        s.route("GET", "v1/jasa/user/{}", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Db.Jasa j = own(db, u, r.seg(3));
            return j == null ? s.fail("Jasa tidak ditemukan") : s.ok(prep(db, j));
        });
        s.route("POST", "v1/jasa/{}/save", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            if (Db.find(db.jasaCategories, r.seg(2)) == null) return s.fail("Kategori tidak ditemukan");
            if (ApiServer.blank(r.s("nama"))) return s.fail("Nama jasa tidak boleh kosong");
            Db.Jasa j = new Db.Jasa();
            j.id = db.next();
            j.kat = r.seg(2);
            j.nama = r.s("nama").trim();
            j.owner = u;
            j.telp = u.telp;
            j.jmlViewFree = db.config.freeTier.jmlViews;
            j.jmlImgFree = db.config.freeTier.jmlImg;
            db.jasa.add(j);
            u.jasa = true;
            return s.ok(null);
        });
        s.route("PUT", "v1/jasa/{}/add", r -> {
            Db.Jasa j = db.jasa(r.seg(2));
            if (j == null) return s.fail("Jasa tidak ditemukan");
            Db.User c = s.caller(r);
            long now = System.currentTimeMillis();
            String day = Db.day(now);
            if (c != null && c.id == j.owner.id || db.viewSeen.put(j.id + "|" + r.s("phoneId") + "|" + day, true) != null)
                return s.ok(null);
            j.viewers++;
            if (j.viewFree < j.jmlViewFree) j.viewFree++;
            else if (j.subActive() && j.viewLangganan < j.jmlView) j.viewLangganan++;
            db.views.computeIfAbsent(j.id, k -> new TreeMap<>()).merge(day, 1, Integer::sum);
            return s.ok(null);
        });
        s.route("GET", "v1/recap/jasa", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Db.Jasa j = own(db, u, r.l("id"));
            if (j == null) return s.fail("Jasa tidak ditemukan");
            String bulan = r.s("bulan");
            int days = YearMonth.parse(bulan, DateTimeFormatter.ofPattern("yyyy/MM")).lengthOfMonth();
            Map<String, Integer> seen = db.views.getOrDefault(j.id, new TreeMap<>());
            List<Map<String, Object>> l = new ArrayList<>();
            for (int d = 1; d <= days; d++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("tanggal", String.format("%s/%02d", bulan, d));
                m.put("jumlah", seen.getOrDefault(m.get("tanggal"), 0));
                l.add(m);
            }
            return s.ok(l);
        });
        s.route("POST", "v1/jasa/{}/save/image", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Db.Jasa j = own(db, u, r.seg(2));
            if (j == null) return s.fail("Jasa tidak ditemukan");
            if (!ApiServer.isImage(r.file)) return s.fail("File harus berupa gambar");
            if (r.file.length / 1024 > 300) return s.fail("Ukuran file melewati Max (300 kb)");
            int index = r.s("index") == null ? -1 : Integer.parseInt(r.s("index"));
            String name = "j" + j.id + "_" + db.next() + ApiServer.ext(r.file);
            if (index >= 0 && index < j.image.size()) {
                db.files.remove(j.image.get(index).namaFile);
                j.image.get(index).namaFile = name;
            } else if (j.image.size() < j.jmlImg + j.jmlImgFree) {
                Db.Img img = new Db.Img();
                img.namaFile = name;
                j.image.add(img);
            } else {
                return s.fail("Kuota upload gambar habis");
            }
            db.files.put(name, r.file);
            return s.ok(null);
        });
        s.route("GET", "v1/jasa/{}", r -> {
            long kat = r.seg(2);
            List<Db.Jasa> l = new ArrayList<>();
            for (Db.Jasa j : db.jasa) if (j.kat == kat && j.visible && j.quotaLeft()) l.add(prep(db, j));
            String search = r.s("search");
            Double lat = r.d("lat"), lng = r.d("long");
            if (search != null) l.removeIf(j -> !ApiServer.inArea(search, j.kab, j.prov, j.alamat));
            else if (lat != null && lng != null && (lat != 0 || lng != 0)) ApiServer.byDistance(l, lat, lng, j -> new double[]{j.latitude, j.longitude});
            return s.ok(l);
        });
        s.route("PUT", "v1/jasa/{}/edit/{}", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Db.Jasa j = own(db, u, r.seg(2));
            if (j == null) return s.fail("Jasa tidak ditemukan");
            String baru = r.s("baru");
            switch (r.seg[4]) {
                case "name":
                case "desc":
                    if (ApiServer.blank(baru)) return s.fail("Data tidak boleh kosong");
                    if (r.seg[4].equals("name")) j.nama = baru.trim();
                    else j.text = baru.trim();
                    break;
                case "telp":
                    if (Db.canon(baru).isEmpty()) return s.fail("Data tidak boleh kosong");
                    j.telp = Db.canon(baru);
                    j.whatsapp = r.b("whatsapp");
                    break;
                case "show":
                    if (r.b("baru") && (ApiServer.blank(j.nama) || ApiServer.blank(j.telp))) return s.fail("Data harus terisi semua");
                    j.visible = r.b("baru");
                    break;
                case "loc":
                    j.latitude = r.d("baru1");
                    j.longitude = r.d("baru2");
                    j.alamat = baru;
                    j.kab = r.s("kab");
                    j.prov = r.s("prov");
                    break;
                case "image":
                    Db.Img img = null;
                    for (Db.Img i : j.image) if (i.namaFile.equals(r.s("fileName"))) img = i;
                    if (img == null) return s.fail("Gambar tidak ditemukan");
                    long shown = j.image.stream().filter(i -> i.view).count();
                    if (r.b("show") && !img.view && shown >= j.jmlImg + j.jmlImgFree)
                        return s.fail("Kuota tayang gambar sudah mencapai batas");
                    img.view = r.b("show");
                    break;
                default:
                    return null;
            }
            return s.ok(null);
        });

        s.route("GET", "v1/invoice", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            List<Db.Invoice> l = new ArrayList<>();
            for (int i = db.invoices.size() - 1; i >= 0; i--) if (db.invoices.get(i).user == u.id) l.add(db.invoices.get(i));
            return s.ok(l);
        });
        s.route("POST", "v1/invoice/save/jasa", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Db.Jasa j = own(db, u, r.l("item"));
            if (j == null) return s.fail("Jasa tidak ditemukan");
            Db.Pkg p = r.l("paket") == null ? null : db.pkg(r.l("paket"));
            if (p == null) return s.fail("Pilih paket terlebih dahulu");
            if (p.ex == 1 && !j.subActive()) return s.fail("Paket tambahan hanya untuk jasa yang sedang berlangganan");
            Db.Invoice inv = new Db.Invoice();
            long now = System.currentTimeMillis();
            inv.nomor = "INV-" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + "-" + db.next();
            inv.harga = String.valueOf(p.harga);
            inv.paket = p;
            inv.expiredAt = now + db.config.invoiceHours * 3_600_000L;
            inv.expired = Db.fmt(inv.expiredAt);
            inv.user = u.id;
            inv.jasa = j.id;
            db.invoices.add(inv);
            return s.ok(inv);
        });
        s.route("POST", "v1/invoice/save/image", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Db.Invoice inv = invoice(db, String.valueOf(r.s("nomor")));
            if (inv == null || inv.user != u.id) return s.fail("Invoice tidak ditemukan");
            if (inv.approve) return s.fail("Invoice sudah terverifikasi");
            if (inv.expiredAt < System.currentTimeMillis()) return s.fail("Invoice sudah kadaluarsa");
            if (!ApiServer.isImage(r.file)) return s.fail("File harus berupa gambar");
            String name = "bukti_" + inv.nomor + "_" + db.next() + ApiServer.ext(r.file);
            db.files.put(name, r.file);
            inv.foto = name;
            inv.ditolak = false;
            return s.ok(null);
        });
    }
}
