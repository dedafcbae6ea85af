// Stand-in for the app's backend, which can't be had: the in-memory records of ApiServer, seeded from stubs/seed.json.
// Field names are the JSON keys the app's Gson models read; fields marked @Hid are the server's own and never sent.
package server;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Db {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Hid {
    }

    public static class Named {
        public long id;
        public String nama;
    }

    public static class Prov extends Named {
        @Hid public List<Named> kab = new ArrayList<>();
    }

    public static class User {
        public long id;
        public String nama, telp, alamat;
        public double latitude, longitude;
        public boolean jasa;
        @Hid public String pass, pin;
    }

    public static class Wh {
        public long id;
        public String nama, alamat;
        public double latitude, longitude;
        public boolean open;
    }

    public static class Stock {
        public long id;
        public Named item;
        public long hargaJual, stok;
        public boolean grosir;
        public long minGrosir, grosirDiskon;
        @Hid public long wh, kat, merek;
        @Hid public boolean promo;

        long unitPrice(long qty) {
            return grosir && qty >= minGrosir ? hargaJual - grosirDiskon : hargaJual;
        }
    }

    public static class Pay {
        public long id;
        public String name, keterangan, file;
    }

    public static class Pkg {
        public long id;
        public String nama;
        public long jmlViews;
        public int jmlImg;
        public long harga;
        /** 0 = subscription, 1 = add-on (the `ex` of getPaket). */
        @Hid public int ex;
        @Hid public int hari;
    }

    public static class News {
        public long id;
        public String judul, deskripsi, kategori, link;
    }

    public static class Banner {
        public long id;
        public String nama, link;
        @Hid public String loc;
    }

    public static class Contact {
        public String nama, alamat, telp;
        public double latitude, longitude;
        @Hid public long kat;
        @Hid public String kab, prov;
    }

    public static class Img {
        public String namaFile;
        public boolean view;
    }

    public static class Jasa {
        public long id;
        public String nama, alamat, telp, expire, text;
        public double latitude, longitude;
        public boolean visible;
        public long viewers;
        public User owner;
        public List<Img> image = new ArrayList<>();
        public List<Pkg> paket = new ArrayList<>();
        public int jmlImg, jmlImgFree;
        public long jmlView, jmlViewFree, viewLangganan, viewFree;
        @Hid public long kat, expireAt;
        @Hid public String kab, prov;
        @Hid public boolean whatsapp;
        @Hid public Pkg sub;

        boolean subActive() {
            return expireAt > System.currentTimeMillis();
        }

        boolean quotaLeft() {
            return viewFree < jmlViewFree || (subActive() && viewLangganan < jmlView);
        }
    }

    public static class Invoice {
        public String nomor, harga, expired, foto;
        public boolean approve, ditolak;
        public Pkg paket;
        @Hid public long user, jasa, expiredAt;
    }

    public static class Order {
        public long id, user, wh, metode, ongkir, total;
        public String noOrder, alamat, lastModify;
        public double latKirim, lngKirim, lastLat, lastLng;
        public int status;
        public User courier;
        /** Each line: stock line id, quantity, unit price. */
        public List<long[]> lines = new ArrayList<>();
    }

    public static class Room {
        public String id, title;
        public long a, b;
        public List<Msg> messages = new ArrayList<>();
    }

    public static class Msg {
        public long sender;
        public String type, body, date;
    }

    public static class Config {
        public double radiusKm, ongkirPerKm, ongkirMin;
        public int invoiceHours;
        public Pkg freeTier;
    }

    public static class Version {
        public long latest, min;
    }

    // seeded from stubs/seed.json
    public Config config;
    public Version version;
    public List<Wh> warehouses = new ArrayList<>();
    public List<Named> categories = new ArrayList<>(), brands = new ArrayList<>();
    public List<Stock> stock = new ArrayList<>();
    public List<Pay> payments = new ArrayList<>();
    public List<Prov> provinces = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Pkg> packages = new ArrayList<>();
    public List<Named> jasaCategories = new ArrayList<>(), nopenCategories = new ArrayList<>();
    public List<Contact> contacts = new ArrayList<>();

    // made by the app's calls
    public List<User> users = new ArrayList<>();
    public Map<String, Long> tokens = new LinkedHashMap<>();
    public List<Order> orders = new ArrayList<>();
    public List<Jasa> jasa = new ArrayList<>();
    public List<Invoice> invoices = new ArrayList<>();
    public Map<String, Room> rooms = new LinkedHashMap<>();
    public Map<String, byte[]> files = new HashMap<>();
    /** jasa id -> day (yyyy/MM/dd) -> views. */
    public Map<Long, Map<String, Integer>> views = new HashMap<>();
    public Map<String, Boolean> viewSeen = new HashMap<>();
    public Map<String, List<Map<String, String>>> outbox = new LinkedHashMap<>();
    public long seq = 1000;

    static Db load(Path seed) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Db.class);
    }

    long next() {
        return ++seq;
    }

    User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    User userByTelp(String telp) {
        for (User u : users) if (u.telp.equals(telp)) return u;
        return null;
    }

    Wh wh(long id) {
        for (Wh w : warehouses) if (w.id == id) return w;
        return null;
    }

    Jasa jasa(long id) {
        for (Jasa j : jasa) if (j.id == id) return j;
        return null;
    }

    Pkg pkg(long id) {
        for (Pkg p : packages) if (p.id == id) return p;
        return null;
    }

    static Named find(List<? extends Named> list, long id) {
        for (Named n : list) if (n.id == id) return n;
        return null;
    }

    /** Digits only; 62… and 8… become 0…. */
    static String canon(String phone) {
        if (phone == null) return "";
        String d = phone.replaceAll("[^0-9]", "");
        if (d.startsWith("62")) return "0" + d.substring(2);
        if (d.startsWith("8")) return "0" + d;
        return d;
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(ms));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A small solid PNG whose colour comes from the key: the seed's pictures. */
    static byte[] png(String key) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = key.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
