/*
 * Holds the seed that Gson reads from /seed.json together with transient run state that Gson
 * skips, and answers the server's lookups with linear scans over the lists. load gives every
 * company a fresh random token and fills in missing update dates and placeholder images, so
 * company tokens change on each load. The listing finders treat -1, and an empty or "-1" type, as
 * any value, then sort the matches and cut one page of 60 rows.
 */
package caldedex.stub;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's one in-memory store: the seed (/seed.json on the classpath) plus everything
 * the run has written since (sign-ins, challenges, uploads, invoices, error reports).
 */
class Store {

    static class Company {
        int id, rn, main, cat, state, county, industry, score;
        String owner, token, name, title, description, type, tel, fax, mobile, email, website, zip, address, lat, lng, image, updated;
        List<Product> products = new ArrayList<>();
        List<Manager> managers = new ArrayList<>();
    }

    static class Product {
        int id, rn, sub;
        String name, description, price, priceText, priority, image, updated, enabled = "true", special = "false";
        List<Integer> values = new ArrayList<>();
    }

    static class Manager {
        int id, rn;
        String name, role, tel, description, priority, image, updated;
    }

    static class Ad {
        int id, rn, main, cat, sub, state, county, industry, score;
        String owner, title, description, type, price, tel, email, address, link, image, updated;
    }

    static class Attribute {
        int id, sub;
        String name;
        List<Value> values = new ArrayList<>();
    }

    static class Value {
        int id;
        String name;
    }

    static class Website {
        String aboutUs, terms, aboutApp;
        Map<String, String> contact;
    }

    static class Invoice {
        int id, companyId, forId, score, amount;
        String type, paymentType, forName;
        boolean paid;
    }

    /** One per owner (mobile): the value decrypted at the last sign-in and the challenge handed out. */
    static class Session {
        String mobile, value, challenge;
    }

    // ---- seed (read by Gson) ----
    int versionCode;
    Map<String, Integer> servicePrices;
    Website website;
    Map<String, Integer> categories;     // category id -> main category id
    Map<String, Integer> subcategories;  // subcategory id -> category id
    List<Attribute> attributes;
    List<Company> companies;
    List<Ad> ads;

    // ---- run state ----
    final transient Map<String, String> loginTokens = new HashMap<>();   // login token -> mobile
    final transient Map<String, Session> sessions = new HashMap<>();     // mobile -> session
    final transient Map<String, String> captchas = new HashMap<>();      // mobile -> digits
    final transient Map<String, String> smsCodes = new HashMap<>();      // mobile -> texted code
    final transient Set<String> usedFingerprints = new HashSet<>();
    final transient Map<String, byte[]> images = new HashMap<>();
    final transient List<Invoice> invoices = new ArrayList<>();
    final transient List<String> errors = new ArrayList<>();
    transient SecureRandom random = new SecureRandom();
    transient int nextId = 1000, nextImage = 1;

    static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.random = new SecureRandom();
            String today = LocalDate.now().toString();
            for (Company c : s.companies) {
                c.token = s.hex(16);
                if (c.updated == null) c.updated = today;
                for (Product p : c.products) if (p.updated == null) p.updated = today;
                for (Manager m : c.managers) if (m.updated == null) m.updated = today;
                s.seedImage(c.image);
                for (Product p : c.products) s.seedImage(p.image);
                for (Manager m : c.managers) s.seedImage(m.image);
            }
            for (Ad a : s.ads) {
                if (a.updated == null) a.updated = today;
                s.seedImage(a.image);
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    private void seedImage(String name) {
        if (name != null && !name.isEmpty() && !images.containsKey(name))
            images.put(name, Pictures.placeholder(name));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /**
     * Rescans every company, product, manager and ad id on each call, so a new id is always above
     * every present id and never below 1001. For example, with nextId 1000 and a highest seeded id
     * of 1205 it returns 1206.
     */
    int newId() {
        int max = nextId;
        for (Company c : companies) {
            max = Math.max(max, c.id);
            for (Product p : c.products) max = Math.max(max, p.id);
            for (Manager m : c.managers) max = Math.max(max, m.id);
        }
        for (Ad a : ads) max = Math.max(max, a.id);
        nextId = max + 1;
        return nextId;
    }

    int newRn() {
        return 10000 + random.nextInt(90000);
    }

    /** Keeps an uploaded file under a new name, served at /images/<name> and /images/thumbnails/<name>. */
    String saveImage(byte[] data, String fileName) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "u" + (nextImage++) + "_" + hex(4) + ext;
        images.put(name, data);
        return name;
    }

    // ---- lookups ----

    Company company(int id) {
        for (Company c : companies) if (c.id == id) return c;
        return null;
    }

    Company companyByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Company c : companies) if (token.equals(c.token)) return c;
        return null;
    }

    /** The owner (mobile) behind a login token or a company token, or null. */
    String ownerOf(String token) {
        if (token == null) return null;
        String m = loginTokens.get(token);
        if (m != null) return m;
        Company c = companyByToken(token);
        return c == null ? null : c.owner;
    }

    /** Login token and company tokens of one owner share this session; null before the owner signs in. */
    Session session(String token) {
        String m = ownerOf(token);
        return m == null ? null : sessions.get(m);
    }

    String newChallenge(Session s) {
        s.challenge = hex(8);
        return s.challenge;
    }

    /** Accepts MD5(challenge + value) once; any check uses the challenge up. */
    boolean checkChallenge(Session s, String header) {
        String c = s.challenge;
        s.challenge = null;
        return c != null && header != null && header.equals(md5(c + s.value));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    int categoryOf(int sub) {
        Integer c = subcategories.get(String.valueOf(sub));
        return c == null ? -1 : c;
    }

    int mainOf(int cat) {
        Integer m = categories.get(String.valueOf(cat));
        return m == null ? -1 : m;
    }

    Product product(Company c, int id) {
        for (Product p : c.products) if (p.id == id) return p;
        return null;
    }

    Manager manager(Company c, int id) {
        for (Manager m : c.managers) if (m.id == id) return m;
        return null;
    }

    Ad ad(int id) {
        for (Ad a : ads) if (a.id == id) return a;
        return null;
    }

    Product productById(int id) {
        for (Company c : companies) {
            Product p = product(c, id);
            if (p != null) return p;
        }
        return null;
    }

    // ---- public listing: -1 = any; 60 rows a page ----

    static final int PAGE = 60;

    static class Filter {
        int main, cat, sub, state, county, industry, page;
        String type = "", text = "";
    }

    private static boolean is(int filter, int value) {
        return filter == -1 || filter == value;
    }

    private static boolean anyType(String t) {
        return t == null || t.isEmpty() || t.equals("-1");
    }

    private static boolean has(String text, String... fields) {
        if (text == null || text.trim().isEmpty()) return true;
        String t = text.trim().toLowerCase();
        for (String f : fields) if (f != null && f.toLowerCase().contains(t)) return true;
        return false;
    }

    private boolean place(Filter f, int state, int county, int industry) {
        return is(f.state, state) && is(f.county, county) && is(f.industry, industry);
    }

    List<Company> findCompanies(Filter f) {
        List<Company> out = new ArrayList<>();
        for (Company c : companies) {
            boolean subOk = f.sub == -1;
            for (Product p : c.products) if (p.sub == f.sub) subOk = true;
            if (is(f.main, c.main) && is(f.cat, c.cat) && subOk && place(f, c.state, c.county, c.industry)
                    && (anyType(f.type) || f.type.equals(c.type)) && has(f.text, c.name, c.title, c.description))
                out.add(c);
        }
        out.sort((a, b) -> a.score != b.score ? b.score - a.score : a.id - b.id);
        return page(out, f.page);
    }

    /** Pairs of [company, product]; a product takes its place from its company. */
    List<Object[]> findProducts(Filter f) {
        List<Object[]> out = new ArrayList<>();
        for (Company c : companies)
            for (Product p : c.products) {
                int cat = categoryOf(p.sub);
                if ("true".equals(p.enabled) && is(f.main, mainOf(cat)) && is(f.cat, cat) && is(f.sub, p.sub)
                        && place(f, c.state, c.county, c.industry) && has(f.text, p.name, p.description))
                    out.add(new Object[]{c, p});
            }
        out.sort((a, b) -> ((Product) b[1]).id - ((Product) a[1]).id);
        return page(out, f.page);
    }

    List<Ad> findAds(Filter f) {
        List<Ad> out = new ArrayList<>();
        for (Ad a : ads)
            if (is(f.main, a.main) && is(f.cat, a.cat) && is(f.sub, a.sub) && place(f, a.state, a.county, a.industry)
                    && (anyType(f.type) || f.type.equals(a.type)) && has(f.text, a.title, a.description))
                out.add(a);
        out.sort((a, b) -> b.id - a.id);
        return page(out, f.page);
    }

    /**
     * Pages are 1-based, and any page below 1 counts as 1: page 2 gives rows 60 to 119, and a
     * start past the end gives an empty list.
     */
    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }
}
