// Stand-in for the app's backend, which can't be had: the shop routes of ApiServer (stores, stock, checkout quote,
// orders with their stock, history by status, details, cancel).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Shop {

    static final Map<Integer, String> STATUS = Map.of(1, "Dalam Antrian", 2, "Sedang Diproses", 3, "Menunggu Kurir",
            4, "Dalam Perjalanan", 5, "Selesai", 9, "Dibatalkan");

    /** The checkout quote, as the app's CO reads it. */
    static final class CO {
        List<Db.Stock> item = new ArrayList<>();
        List<Long> jumlah = new ArrayList<>();
        Db.Wh wh;
        long ongkir, total;
        List<Db.Pay> metode;
        String jarak, alamatKirim;
        int distance;
        @Db.Hid double lat, lng;
    }

    private Shop() {
    }

    static void routes(ApiServer s) {
        Db db = s.db;
        s.route("GET", "v1/stock", r -> {
            double lat = r.d("lat") == null ? 0 : r.d("lat"), lng = r.d("long") == null ? 0 : r.d("long");
            List<Db.Wh> l = new ArrayList<>(db.warehouses);
            if (lat == 0 && lng == 0) return s.ok(l);
            l.removeIf(w -> Db.km(lat, lng, w.latitude, w.longitude) > db.config.radiusKm);
            ApiServer.byDistance(l, lat, lng, w -> new double[]{w.latitude, w.longitude});
            return s.ok(l);
        });
        s.route("GET", "v1/promo/{}", r -> {
            Db.Wh w = db.wh(r.seg(2));
            if (w == null) return s.fail("Toko tidak ditemukan");
            List<Db.Stock> l = new ArrayList<>();
            for (Db.Stock st : db.stock) if (st.wh == w.id && st.promo) l.add(st);
            return s.ok(l);
        });
        s.route("GET", "v1/stock/{}", r -> {
            Db.Wh w = db.wh(r.seg(2));
            if (w == null) return s.fail("Toko tidak ditemukan");
            List<Db.Named> l = new ArrayList<>();
            for (Db.Named k : db.categories) if (db.stock.stream().anyMatch(st -> st.wh == w.id && st.kat == k.id)) l.add(k);
            return s.ok(l);
        });
        s.route("GET", "v1/stock/{}/{}", r -> {
            long wh = r.seg(2), kat = r.seg(3);
            List<Db.Named> l = new ArrayList<>();
            for (Db.Named m : db.brands)
                if (db.stock.stream().anyMatch(st -> st.wh == wh && st.kat == kat && st.merek == m.id)) l.add(m);
            return s.ok(l);
        });
        s.route("GET", "v1/stock/{}/{}/{}", r -> {
            long wh = r.seg(2), kat = r.seg(3), mer = r.seg(4);
            List<Db.Stock> l = new ArrayList<>();
            for (Db.Stock st : db.stock) if (st.wh == wh && st.kat == kat && st.merek == mer) l.add(st);
            return s.ok(l);
        });
        s.route("GET", "v1/order/checkout", r -> {
            Object q = quote(db, r);
            return q instanceof String ? s.fail((String) q) : s.ok(q);
        });
        s.route("POST", "v1/order/save", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            Object q = quote(db, r);
            if (q instanceof String) return s.fail((String) q);
            CO co = (CO) q;
            if (co.alamatKirim == null)
                return s.fail(co.lat == 0 && co.lng == 0 ? "Lokasi pengiriman belum dipilih" : "Lokasi pengiriman di luar jangkauan");
            Long metode = r.l("metode");
            if (metode == null || db.payments.stream().noneMatch(p -> p.id == metode)) return s.fail("Pilih metode pembayaran");
            for (int i = 0; i < co.item.size(); i++) {
                if (co.jumlah.get(i) <= 0 || co.jumlah.get(i) > co.item.get(i).stok)
                    return s.fail("Stok " + co.item.get(i).item.nama + " tidak mencukupi");
            }
            Db.Order o = new Db.Order();
            o.id = db.next();
            o.noOrder = "ORD-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-" + o.id;
            o.user = u.id;
            o.wh = co.wh.id;
            o.latKirim = co.lat;
            o.lngKirim = co.lng;
            o.alamat = co.alamatKirim;
            o.metode = metode;
            o.ongkir = co.ongkir;
            o.total = co.total;
            o.status = 1;
            o.lastModify = Db.fmt(System.currentTimeMillis());
            for (int i = 0; i < co.item.size(); i++) {
                Db.Stock st = co.item.get(i);
                long qty = co.jumlah.get(i);
                st.stok -= qty;
                o.lines.add(new long[]{st.id, qty, st.unitPrice(qty)});
            }
            db.orders.add(o);
            return s.ok(o.noOrder);
        });
        s.route("GET", "v1/order/all/{}", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            int status = Integer.parseInt(r.seg[3]);
            List<Object> l = new ArrayList<>();
            for (int i = db.orders.size() - 1; i >= 0; i--) {
                Db.Order o = db.orders.get(i);
                if (o.user != u.id || o.status != status) continue;
                if (status != 4) {
                    l.add(kat(db, o));
                } else {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", o.id);
                    m.put("user", o.courier);
                    m.put("orderKat", kat(db, o));
                    m.put("lastLat", o.lastLat);
                    m.put("lastLng", o.lastLng);
                    l.add(m);
                }
            }
            return s.ok(l);
        });
        s.route("PUT", "v1/order/{}/cancel", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            long id = r.seg(2);
            for (Db.Order o : db.orders) {
                if (o.id != id || o.user != u.id || o.status != 1) continue;
                o.status = 9;
                o.lastModify = Db.fmt(System.currentTimeMillis());
                for (long[] line : o.lines) for (Db.Stock st : db.stock) if (st.id == line[0]) st.stok += line[1];
                return s.ok(true);
            }
            return s.fail("Pesanan tidak dapat dibatalkan");
        });
        s.route("GET", "v1/order/{}", r -> {
            Db.User u = s.caller(r);
            if (u == null) return s.fail(ApiServer.SESSION);
            long id = r.seg(2);
            for (Db.Order o : db.orders) {
                if (o.id != id || o.user != u.id) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Db.Stock> items = new ArrayList<>();
                List<Long> jumlah = new ArrayList<>();
                for (long[] line : o.lines) for (Db.Stock st : db.stock) if (st.id == line[0]) {
                    items.add(st);
                    jumlah.add(line[1]);
                }
                m.put("order", kat(db, o));
                m.put("item", items);
                m.put("jumlah", jumlah);
                m.put("total", o.total);
                m.put("ongkir", o.ongkir);
                m.put("status", o.status);
                return s.ok(m);
            }
            return s.fail("Pesanan tidak ditemukan");
        });
    }

    private static Map<String, Object> kat(Db db, Db.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("noOrder", o.noOrder);
        m.put("owner", db.user(o.user));
        m.put("latKirim", o.latKirim);
        m.put("lngKirim", o.lngKirim);
        m.put("lastModify", o.lastModify);
        m.put("alamat", o.alamat);
        return m;
    }

    private static Db.Stock line(Db db, long wh, long product) {
        for (Db.Stock st : db.stock) if (st.wh == wh && st.item.id == product) return st;
        return null;
    }

    /**
     * Prices the cart (product ids with parallel quantities) at the store: wholesale price from minGrosir on, delivery
     * fee by distance. Without a store (wh missing or unknown) it is the one store that stocks every product.
     * Answers the quote, or the message of why there is none.
     */
    static Object quote(Db db, Req r) {
        List<String> ids = r.all("item"), jml = r.all("jml");
        if (ids.isEmpty() || ids.size() != jml.size()) return "Keranjang belanja kosong";
        Long whId = r.l("wh");
        Db.Wh w = whId == null ? null : db.wh(whId);
        if (w == null) {
            for (Db.Wh c : db.warehouses) {
                if (ids.stream().allMatch(id -> line(db, c.id, Long.parseLong(id)) != null)) {
                    if (w != null) return "Toko tidak ditemukan";
                    w = c;
                }
            }
            if (w == null) return "Toko tidak ditemukan";
        }
        CO co = new CO();
        co.wh = w;
        co.metode = db.payments;
        for (int i = 0; i < ids.size(); i++) {
            Db.Stock st = line(db, w.id, Long.parseLong(ids.get(i)));
            if (st == null) return "Barang tidak tersedia di toko ini";
            long qty = Long.parseLong(jml.get(i));
            co.item.add(st);
            co.jumlah.add(qty);
            co.total += qty * st.unitPrice(qty);
        }
        co.lat = r.d("latKirim") == null ? 0 : r.d("latKirim");
        co.lng = r.d("lngKirim") == null ? 0 : r.d("lngKirim");
        if (co.lat == 0 && co.lng == 0) {
            co.jarak = "Lokasi belum dipilih";
            return co;
        }
        double km = Db.km(w.latitude, w.longitude, co.lat, co.lng);
        co.distance = (int) Math.round(km);
        if (km > db.config.radiusKm) {
            co.jarak = "Di luar jangkauan";
            return co;
        }
        co.ongkir = (long) Math.max(db.config.ongkirMin, Math.ceil(km) * db.config.ongkirPerKm);
        co.jarak = String.format(new Locale("in", "ID"), "%.1f km", km);
        co.alamatKirim = String.format(Locale.US, "%.6f, %.6f", co.lat, co.lng);
        return co;
    }
}
