/*
 * Runs a JDK HttpServer that answers the app's requests from one Store. route splits the path and
 * answers a pending failNext entry first. It then serves images and pages by their first segment,
 * or dispatches on the method plus the first four lowercased segments. All routing runs under the
 * class lock, so requests are handled one at a time and share the Store, failures and lastFields
 * with the synchronized test hooks. Sign-in goes captcha, then SMS code, then login2 with an
 * RSA-encrypted value; each later write must send a Challenge header derived from that value.
 */
package caldedex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import caldedex.stub.Store.Ad;
import caldedex.stub.Store.Company;
import caldedex.stub.Store.Invoice;
import caldedex.stub.Store.Manager;
import caldedex.stub.Store.Product;
import caldedex.stub.Store.Session;

/**
 * Stands in for the app's backend (R.string.domain = http://localhost:8089), which cannot be had:
 * the Retrofit endpoints of APIService that the app calls, plus the pages and files it opens by URL
 * (captcha image, appterms.html, aboutapp.html, appscore.aspx, /images/ and /images/thumbnails/).
 * Written from the app's callers. State lives in one in-memory Store seeded from /seed.json.
 * Errors: 401 unknown token (or owner not signed in), 403 wrong or used Challenge, 400 bad form,
 * 404 no such item or path.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService pool;
    private static KeyPair keys;
    private static Store store;
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Map<String, String> lastFields = new HashMap<>();

    private StubServer() {
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on port " + server.getAddress().getPort());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stop();
        }
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            // A new RSA key pair is made on every start, so a value encrypted with a key fetched
            // before a restart no longer decrypts in login.
            keys = g.generateKeyPair();
            if (store == null) store = Store.load();
            HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
            s.createContext("/", StubServer::handle);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    // ---- for tests ----

    /** Back to the seed: drops sign-ins, challenges, captchas, texted codes, uploads, invoices and error reports. */
    public static synchronized void reset() {
        store = Store.load();
        SmsGateway.clear();
        failures.clear();
        lastFields.clear();
    }

    /** The next request whose path holds this part is answered with this status and no body. */
    public static synchronized void failNext(String pathPart, int status) {
        failures.put(pathPart, status);
    }

    /** This text field as the last multipart form that carried it sent it (null if none did). */
    public static synchronized String lastField(String name) {
        return lastFields.get(name);
    }

    /** The digits of the last captcha image drawn for this mobile (null once checked). */
    public static synchronized String captchaFor(String mobile) {
        return st().captchas.get(mobile);
    }

    /** The last sign-in code texted to this mobile (through the SmsGateway stand-in). */
    public static String lastSmsCode(String mobile) {
        return SmsGateway.lastCode(mobile);
    }

    /** ErrorBody of every SaveError report received, oldest first. */
    public static synchronized List<String> savedErrors() {
        return new ArrayList<>(st().errors);
    }

    private static Store st() {
        if (store == null) store = Store.load();
        return store;
    }

    // ---- HTTP ----

    private static final class Answer {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new HashMap<>();
    }

    private static Answer json(Object value) {
        Answer a = new Answer();
        a.body = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static Answer err(int status) {
        Answer a = json(status == 401 ? "token" : status == 403 ? "challenge" : status == 400 ? "bad request" : "not found");
        a.status = status;
        return a;
    }

    private static Answer page(int status, String title, String body) {
        Answer a = new Answer();
        a.status = status;
        a.contentType = "text/html; charset=utf-8";
        a.body = ("<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"UTF-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>" + title + "</title></head>"
                + "<body style=\"font-family:sans-serif\">" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static Answer file(byte[] data, String name) {
        Answer a = new Answer();
        a.contentType = name.endsWith(".png") ? "image/png" : "image/jpeg";
        a.body = data;
        return a;
    }

    private static void handle(HttpExchange ex) {
        try {
            Answer a;
            try {
                synchronized (StubServer.class) {
                    a = route(ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                a = err(400);
            }
            ex.getResponseHeaders().set("Content-Type", a.contentType);
            for (Map.Entry<String, String> h : a.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            // A length of -1 tells HttpServer that no body follows, which is the case for failNext
            // answers.
            ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
            if (a.body.length > 0) ex.getResponseBody().write(a.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static String decode(String segment) {
        try {
            // Pluses are escaped first so URLDecoder keeps them as literal plus signs instead of
            // turning them into spaces.
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return segment;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return q;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int num(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Answer route(HttpExchange ex) throws Exception {
        Store st = st();
        String method = ex.getRequestMethod();
        String[] raw = ex.getRequestURI().getRawPath().split("/", -1);
        List<String> seg = new ArrayList<>();
        for (int i = 1; i < raw.length; i++) seg.add(decode(raw[i]));
        String token = ex.getRequestHeaders().getFirst("Token");
        String challenge = ex.getRequestHeaders().getFirst("Challenge");
        byte[] body = read(ex.getRequestBody());
        Multipart form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
        lastFields.putAll(form.fields);
        // A failNext entry is matched against the decoded path and removed on first use, so only
        // one request gets that status. This check runs before any token check.
        for (Map.Entry<String, Integer> f : failures.entrySet()) {
            if (!ex.getRequestURI().getPath().contains(f.getKey())) continue;
            failures.remove(f.getKey());
            Answer a = new Answer();
            a.status = f.getValue();
            a.body = new byte[0];
            return a;
        }
        String first = seg.get(0).toLowerCase();
        boolean get = method.equals("GET");

        if (first.equals("images") && get) {
            String name = seg.size() == 3 && seg.get(1).equals("thumbnails") ? seg.get(2) : seg.size() == 2 ? seg.get(1) : "";
            byte[] data = st.images.get(name);
            return data == null ? err(404) : file(data, name);
        }
        if (first.equals("appterms.html") && get) return page(200, "قوانین و مقررات", st.website.terms);
        if (first.equals("aboutapp.html") && get) return page(200, "درباره اپلیکیشن", st.website.aboutApp);
        if (first.equals("appscore.aspx") && get) return bankPage(st, query(ex.getRequestURI().getRawQuery()));
        if (seg.size() < 4) return err(404);

        String route = (seg.get(0) + "/" + seg.get(1) + "/" + seg.get(2) + "/" + seg.get(3)).toLowerCase();
        List<String> args = seg.subList(4, seg.size());
        String arg0 = args.isEmpty() ? "" : args.get(0);
        switch (method + " " + route) {
            // ---- sign-in ----
            case "GET api/fa/user/getpublickey":
                return json(publicKeyXml());
            case "GET api/fa/user/captcha": {
                String digits = st.digits(5);
                st.captchas.put(arg0, digits);
                return file(Pictures.captcha(digits), "captcha.png");
            }
            case "POST api/fa/user/sendsmslogincaptcha":
                return sendCode(st, form);
            case "POST api/fa/user/login2":
                return login(st, form);
            case "GET api/fa/user/challenge": {
                Session s = st.session(token);
                return s == null ? err(401) : json(st.newChallenge(s));
            }
            // ---- the signed-in owner's data ----
            case "GET api/fa/user/getcompanylist": {
                String owner = st.ownerOf(token);
                if (owner == null) return err(401);
                List<Object> list = new ArrayList<>();
                for (Company c : st.companies) if (owner.equals(c.owner)) list.add(Shapes.account(c));
                return json(list);
            }
            case "GET api/fa/user/getcategoryid": {
                Company c = st.companyByToken(token);
                return c == null ? err(401) : json(c.cat);
            }
            case "GET api/admin/fa/company": {
                Company c = st.companyByToken(token);
                return c == null ? err(401) : json(Shapes.companyDetails(c));
            }
            case "POST api/admin/fa/company":
            case "PUT api/admin/fa/company":
                return company(st, method, token, challenge, form);
            case "GET api/admin/fa/products":
            case "POST api/admin/fa/products":
            case "PUT api/admin/fa/products":
            case "DELETE api/admin/fa/products":
                return products(st, method, token, challenge, form, num(arg0, -1));
            case "GET api/admin/fa/manager":
            case "POST api/admin/fa/manager":
            case "PUT api/admin/fa/manager":
            case "DELETE api/admin/fa/manager":
                return managers(st, method, token, challenge, form, num(arg0, -1));
            case "GET api/admin/fa/ads":
            case "POST api/admin/fa/ads":
            case "PUT api/admin/fa/ads":
            case "DELETE api/admin/fa/ads":
                return ads(st, method, token, challenge, form, num(arg0, -1));
            case "GET api/fa/products/getcategoryatt": {
                if (st.companyByToken(token) == null) return err(401);
                int sub = args.size() > 1 ? num(args.get(1), -1) : -1;
                int pid = args.size() > 2 ? num(args.get(2), -1) : -1;
                return json(Shapes.attributeValues(st, sub, pid == -1 ? null : st.productById(pid)));
            }
            // ---- score ----
            case "GET api/fa/payment/getservice":
                return st.ownerOf(token) == null ? err(401) : json(Shapes.ntService(price(st, arg0)));
            case "POST api/fa/payment/invoices":
                return invoice(st, token, challenge, form, num(arg0, -1));
            // ---- public ----
            case "POST api/fa/app/saveerror": {
                JsonObject e = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                String text = e != null && e.has("ErrorBody") && !e.get("ErrorBody").isJsonNull() ? e.get("ErrorBody").getAsString() : "";
                st.errors.add(text);
                System.out.println("[SaveError] " + text);
                return json(1);
            }
            case "GET api/fa/novin/getversioncode":
                return json(st.versionCode);
            case "GET api/fa/novin/getwebsite_contacts":
                return json(Shapes.websiteContacts(st));
            case "GET api/fa/novin/getwebsite_details":
                return json(Shapes.websiteDetail(st));
            case "GET api/fa/novin/getcompanydetails": {
                Company c = st.company(num(arg0, -1));
                int rn = args.size() > 1 ? num(args.get(1), -1) : -1;
                boolean owner = c != null && c.owner.equals(st.ownerOf(token));
                return c == null || (rn != c.rn && !owner) ? err(404) : json(Shapes.companyXml(st, c));
            }
            case "GET api/fa/novin/getaddetails": {
                Ad a = st.ad(num(arg0, -1));
                int rn = args.size() > 1 ? num(args.get(1), -1) : -1;
                return a == null || a.rn != rn ? err(404) : json(Shapes.ad(a));
            }
            case "GET api/fa/novin/getcompaneis":
            case "GET api/fa/novin/searchcompany":
            case "GET api/fa/novin/getproducts":
            case "GET api/fa/novin/searchproduct":
            case "GET api/fa/novin/getads":
            case "GET api/fa/novin/searchad":
                return listing(st, route.substring(route.lastIndexOf('/') + 1), args);
            default:
                return err(404);
        }
    }

    // ---- sign-in ----

    private static String publicKeyXml() {
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        return "<RSAKeyValue><Modulus>" + b64(pub.getModulus()) + "</Modulus><Exponent>" + b64(pub.getPublicExponent())
                + "</Exponent></RSAKeyValue>";
    }

    /** Unsigned big-endian bytes, Base64. */
    private static String b64(BigInteger v) {
        byte[] b = v.toByteArray();
        // BigInteger adds a leading zero byte when the top bit is set; dropping it gives the
        // unsigned bytes, so a 2048-bit modulus encodes as 256 bytes, not 257.
        if (b.length > 1 && b[0] == 0) b = Arrays.copyOfRange(b, 1, b.length);
        return Base64.getEncoder().encodeToString(b);
    }

    /** "0" code texted, "4" wrong captcha, "5" wrong invitation code, "6" invitation code already used on this phone, "1" SMS not sent. */
    private static Answer sendCode(Store st, Multipart f) {
        String mobile = f.get("mobile").trim(), invite = f.get("invitationCode").trim(), phone = f.get("fingerPrint");
        // The captcha is removed before comparing, so each drawn image allows one attempt, right
        // or wrong.
        String digits = st.captchas.remove(mobile);
        if (digits == null || !digits.equals(f.get("captcha").trim())) return json("4");
        if (!invite.isEmpty()) {
            if (st.company(num(invite, -1)) == null) return json("5");
            if (st.usedFingerprints.contains(phone)) return json("6");
        }
        String code = st.digits(4);
        if (!SmsGateway.send(mobile, code)) return json("1");
        st.smsCodes.put(mobile, code);
        return json("0");
    }

    /** A new login token, or "0" when rn is not the texted code; value is RSA-decrypted and kept for signing. */
    private static Answer login(Store st, Multipart f) throws Exception {
        String mobile = f.get("mobile").trim(), code = st.smsCodes.get(mobile);
        if (code == null || !code.equals(f.get("rn").trim())) return json("0");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String value = new String(rsa.doFinal(Base64.getMimeDecoder().decode(f.get("value"))), StandardCharsets.UTF_8);
        st.smsCodes.remove(mobile);
        Session s = st.sessions.get(mobile);
        if (s == null) {
            s = new Session();
            s.mobile = mobile;
            st.sessions.put(mobile, s);
        }
        s.value = value;
        s.challenge = null;
        String token = st.hex(16);
        st.loginTokens.put(token, mobile);
        Company inviter = st.company(num(f.get("invitationCode"), -1));
        String phone = f.get("fingerPrint");
        // The inviting company gains 50 points only the first time a non-empty fingerprint signs
        // in with its code, because usedFingerprints.add returns false for a repeat.
        if (inviter != null && !phone.isEmpty() && st.usedFingerprints.add(phone)) inviter.score += 50;
        return json(token);
    }

    // ---- admin writes (signed) ----

    /** null when token and challenge pass, else the refusal. */
    private static Answer signed(Store st, String token, String challenge) {
        Session s = st.session(token);
        if (s == null) return err(401);
        return st.checkChallenge(s, challenge) ? null : err(403);
    }

    private static int intField(Multipart f, String name, int old) {
        return f.has(name) ? num(f.get(name), -1) : old;
    }

    private static String field(Multipart f, String name, String old) {
        return f.has(name) ? f.get(name) : old;
    }

    private static String image(Store st, Multipart f, String old) {
        return f.file != null && f.file.length > 0 ? st.saveImage(f.file, f.fileName) : old;
    }

    /** POST (login token) answers "id|token"; PUT (company token) answers 3. */
    private static Answer company(Store st, String method, String token, String challenge, Multipart f) {
        Company c;
        if (method.equals("POST")) {
            c = new Company();
            c.owner = st.ownerOf(token);
        } else {
            c = st.companyByToken(token);
        }
        if (c == null || c.owner == null) return err(401);
        Answer refused = signed(st, token, challenge);
        if (refused != null) return refused;
        String name = field(f, "CompanyName", c.name);
        if (name == null || name.trim().isEmpty()) return err(400);
        c.name = name;
        c.title = field(f, "Title", c.title);
        c.description = field(f, "Description", c.description);
        c.type = field(f, "type", c.type);
        c.main = intField(f, "MainCategoryID", c.main);
        c.cat = intField(f, "CategoryID", c.cat);
        c.state = intField(f, "StateID", c.state);
        c.county = intField(f, "CountyID", c.county);
        c.industry = intField(f, "IndustryID", c.industry);
        c.tel = field(f, "Tel", c.tel);
        c.fax = field(f, "Fax", c.fax);
        c.mobile = field(f, "Mobile", c.mobile);
        c.email = field(f, "Email", c.email);
        c.website = field(f, "Website", c.website);
        c.zip = field(f, "ZipCode", c.zip);
        c.address = field(f, "Address", c.address);
        c.lat = field(f, "Latitude", c.lat);
        c.lng = field(f, "Longitude", c.lng);
        c.image = image(st, f, c.image);
        c.updated = java.time.LocalDate.now().toString();
        if (method.equals("PUT")) return json(3);
        c.id = st.newId();
        c.rn = st.newRn();
        c.token = st.hex(16);
        st.companies.add(c);
        return json(c.id + "|" + c.token);
    }

    /** Company token. GET list; POST/PUT answer the saved ProductsList; DELETE answers 3. */
    private static Answer products(Store st, String method, String token, String challenge, Multipart f, int id) {
        Company c = st.companyByToken(token);
        if (c == null) return err(401);
        if (method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Product p : c.products) list.add(Shapes.product(st, c, p));
            return json(list);
        }
        Answer refused = signed(st, token, challenge);
        if (refused != null) return refused;
        Product p = method.equals("POST") ? new Product() : st.product(c, id);
        if (p == null) return err(404);
        if (method.equals("DELETE")) {
            c.products.remove(p);
            return json(3);
        }
        String name = field(f, "ProductName", p.name);
        int sub = intField(f, "SubCategoryID", p.sub);
        if (name == null || name.trim().isEmpty() || st.categoryOf(sub) == -1) return err(400);
        p.name = name;
        p.sub = sub;
        p.description = field(f, "Description", p.description);
        p.priority = field(f, "Priority", p.priority);
        p.enabled = field(f, "IsEnable", p.enabled);
        p.special = field(f, "IsSpecial", p.special);
        if (f.has("Price")) {
            String price = f.get("Price").trim();
            boolean number = price.matches("\\d+");
            p.price = number ? price : "0";
            p.priceText = number ? "" : price;
        }
        p.values = new ArrayList<>();
        for (Map.Entry<String, String> e : f.fields.entrySet()) {
            String[] v = e.getValue().split(",", 4);
            if (e.getKey().startsWith("dropdown-") && v.length == 4) {
                int value = num(v[2], -1);
                for (Store.Attribute a : st.attributes)
                    for (Store.Value x : a.values)
                        if (a.sub == sub && x.id == value && !p.values.contains(value)) p.values.add(value);
            }
        }
        p.image = image(st, f, p.image);
        p.updated = java.time.LocalDate.now().toString();
        if (method.equals("POST")) {
            p.id = st.newId();
            p.rn = st.newRn();
            c.products.add(p);
        }
        return json(Shapes.product(st, c, p));
    }

    /** Company token. GET list; POST/PUT answer the saved ManagersList; DELETE answers 3. */
    private static Answer managers(Store st, String method, String token, String challenge, Multipart f, int id) {
        Company c = st.companyByToken(token);
        if (c == null) return err(401);
        if (method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Manager m : c.managers) list.add(Shapes.manager(c, m));
            return json(list);
        }
        Answer refused = signed(st, token, challenge);
        if (refused != null) return refused;
        Manager m = method.equals("POST") ? new Manager() : st.manager(c, id);
        if (m == null) return err(404);
        if (method.equals("DELETE")) {
            c.managers.remove(m);
            return json(3);
        }
        String name = field(f, "PersonName", m.name);
        if (name == null || name.trim().isEmpty()) return err(400);
        m.name = name;
        m.role = field(f, "TypeOfPerson", m.role);
        m.tel = field(f, "Tel", m.tel);
        m.description = field(f, "Description", m.description);
        m.priority = field(f, "Priority", m.priority);
        m.image = image(st, f, m.image);
        m.updated = java.time.LocalDate.now().toString();
        if (method.equals("POST")) {
            m.id = st.newId();
            m.rn = st.newRn();
            c.managers.add(m);
        }
        return json(Shapes.manager(c, m));
    }

    /** Owner's ads (login token). GET list; POST/PUT answer the saved AdDetails; DELETE answers 3. */
    private static Answer ads(Store st, String method, String token, String challenge, Multipart f, int id) {
        String owner = st.ownerOf(token);
        if (owner == null) return err(401);
        if (method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Ad a : st.ads) if (owner.equals(a.owner)) list.add(Shapes.ad(a));
            return json(list);
        }
        Answer refused = signed(st, token, challenge);
        if (refused != null) return refused;
        Ad a = method.equals("POST") ? new Ad() : st.ad(id);
        if (a == null || (a.owner != null && !a.owner.equals(owner))) return err(404);
        if (method.equals("DELETE")) {
            st.ads.remove(a);
            return json(3);
        }
        String title = field(f, "Title", a.title);
        if (title == null || title.trim().isEmpty()) return err(400);
        a.title = title;
        a.description = field(f, "description", a.description);
        a.type = field(f, "Type", a.type);
        a.price = field(f, "price", a.price);
        a.tel = field(f, "tel", a.tel);
        a.email = field(f, "email", a.email);
        a.address = field(f, "Address", a.address);
        a.link = field(f, "link", a.link);
        a.main = intField(f, "MainCategoryID", a.main);
        a.cat = intField(f, "CategoryID", a.cat);
        a.sub = intField(f, "SubCategoryID", a.sub);
        a.state = intField(f, "StatesID", a.state);
        a.county = intField(f, "CountyID", a.county);
        a.industry = intField(f, "IndustryID", a.industry);
        a.image = image(st, f, a.image);
        a.updated = java.time.LocalDate.now().toString();
        if (method.equals("POST")) {
            a.id = st.newId();
            a.rn = st.newRn();
            a.owner = owner;
            st.ads.add(a);
        }
        return json(Shapes.ad(a));
    }

    // ---- score ----

    /** Rials per 100 points for a type ("company", "ad", ...); unknown types cost as "company". */
    private static int price(Store st, String type) {
        Integer p = st.servicePrices.get(type);
        return p != null ? p : st.servicePrices.get("company");
    }

    /**
     * Records an unpaid invoice for the company of the token (type "ad": for the owner's ad {id}); answers
     * its text with header InvoiceID.
     */
    private static Answer invoice(Store st, String token, String challenge, Multipart f, int id) {
        Company c = st.companyByToken(token);
        if (c == null) return err(401);
        Answer refused = signed(st, token, challenge);
        if (refused != null) return refused;
        int score = num(f.get("Score"), -1);
        Store.Ad ad = "ad".equals(f.get("type")) ? st.ad(id) : null;
        // For type "ad" the ad must belong to the company's owner; otherwise, including when no ad
        // has that id, id must be the company's own id.
        if (ad == null ? c.id != id : !ad.owner.equals(c.owner)) return err(404);
        if (score <= 0 || score % 100 != 0) return err(400);
        Invoice inv = new Invoice();
        inv.id = st.invoices.size() + 1;
        inv.companyId = c.id;
        inv.forId = id;
        inv.forName = ad == null ? c.name : "آگهی " + ad.title;
        inv.score = score;
        inv.type = f.get("type");
        inv.paymentType = f.get("PaymentType");
        // Integer division is exact after the multiple-of-100 check: 300 points at a price of 5000
        // per 100 gives 3 * 5000 = 15000.
        inv.amount = score / 100 * price(st, inv.type);
        st.invoices.add(inv);
        Answer a = json("فاکتور شماره " + inv.id + " برای افزایش " + score + " امتیاز " + inv.forName + " به مبلغ " + inv.amount
                + " ریال ثبت شد. امتیاز پس از پرداخت فاکتور افزوده می شود.");
        a.headers.put("InvoiceID", String.valueOf(inv.id));
        return a;
    }

    /** The bank gateway's stand-in: shows the invoice and always answers that it is unpaid. */
    private static Answer bankPage(Store st, Map<String, String> q) {
        int number = num(q.getOrDefault("InvoiceID", ""), -1), id = num(q.getOrDefault("id", ""), -1);
        // Invoice numbers are 1-based positions in the invoices list, and the id parameter must
        // match the invoice's forId.
        Invoice inv = number >= 1 && number <= st.invoices.size() ? st.invoices.get(number - 1) : null;
        if (inv == null || inv.forId != id)
            return page(404, "پرداخت", "<h3>فاکتور یافت نشد.</h3>");
        return page(200, "پرداخت", "<h3>فاکتور شماره " + inv.id + "</h3>"
                + "<p>برای: " + Shapes.escape(inv.forName) + "</p>"
                + "<p>افزایش امتیاز: " + inv.score + "</p><p>مبلغ: " + inv.amount + " ریال</p>"
                + "<p>وضعیت: <b>پرداخت نشده</b></p><p>درگاه بانک در دسترس نیست و پرداخت انجام نشد.</p>");
    }

    // ---- public lists ----

    /** args: main, cat, sub, province, city, industrial zone, page, then type (browse) or search text. */
    private static Answer listing(Store st, String kind, List<String> args) {
        if (args.size() < 7) return err(404);
        Store.Filter f = new Store.Filter();
        f.main = num(args.get(0), -1);
        f.cat = num(args.get(1), -1);
        f.sub = num(args.get(2), -1);
        f.state = num(args.get(3), -1);
        f.county = num(args.get(4), -1);
        f.industry = num(args.get(5), -1);
        f.page = num(args.get(6), 1);
        // Segments after the seventh are joined back with slashes, so search text that contains a
        // slash survives the path split.
        String last = args.size() > 7 ? String.join("/", args.subList(7, args.size())) : "";
        if (kind.startsWith("search")) f.text = last;
        else f.type = last;
        List<Object> out = new ArrayList<>();
        if (kind.endsWith("companeis") || kind.endsWith("company"))
            for (Company c : st.findCompanies(f)) out.add(Shapes.appCompany(c));
        else if (kind.endsWith("products") || kind.endsWith("product"))
            for (Object[] cp : st.findProducts(f)) out.add(Shapes.appProduct((Company) cp[0], (Product) cp[1]));
        else
            for (Ad a : st.findAds(f)) out.add(Shapes.appAd(a));
        return json(out);
    }
}
