// Stand-in for the state and rules of the app's shop backend (Urls.DOMAIN): accounts and codes,
// tokens, catalogue, cart, history, blacklist, favourites, addresses, orders, refunds, express
// tracking, comments, feedback, messages, lives. Seeded from /shopbackend/seed.json; every reply
// is computed from this state. Callers hold the Store's lock (ShopBackend does).
package shopbackend;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

final class Store {
    static final String HOST = "https://app.shop-backend.example";
    static final Gson G = new Gson();
    static final List<String> FLOW = Arrays.asList("waitingConfirm", "waitingTally", "tallying", "waitingDelivery", "waitingReceive", "received");
    // status -> Chinese text, English text, express step. Refund statuses are the numbers.
    static final Map<String, String[]> TEXT = new HashMap<>();
    static {
        t("waitingConfirm", "待确认", "Waiting for confirmation", "Order placed");
        t("waitingTally", "待理货", "Confirmed", "Order confirmed by the shop");
        t("tallying", "理货中", "Tallying", "Goods are being picked");
        t("waitingDelivery", "待发货", "Waiting for delivery", "Packed, waiting for the courier");
        t("waitingReceive", "待收货", "Shipped", "Handed to the courier");
        t("received", "已收货", "Received", "Received by the customer");
        t("cancelled", "已取消", "Cancelled", "Cancelled by the customer");
        t("1", "待审核", "Waiting for the shop's check");
        t("2", "审核通过，请寄回商品", "Accepted, please send the goods back");
        t("3", "商品已寄回", "Goods sent back");
        t("6", "已取消", "Cancelled");
    }
    static void t(String k, String... v) { TEXT.put(k, v); }

    final JsonObject seed;
    final Map<String, JsonObject> cats = new LinkedHashMap<>(), goods = new LinkedHashMap<>(), mats = new LinkedHashMap<>();
    final Map<String, String> catParent = new HashMap<>(), matGood = new HashMap<>(), guests = new HashMap<>(), pushTokens = new HashMap<>(), codes = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Refund> refunds = new LinkedHashMap<>();
    final Map<String, Integer> sold = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>(), comments = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    final long start = System.currentTimeMillis();
    int seq;

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }
    static Fail fail(int code, String msg) { return new Fail(code, msg); }

    static final class User {
        String id, zone, mobile, password, nickName, gender = "?", userLevel = "1", avatar;
        long birthday;
        int coin;
        final Map<String, Integer> cart = new LinkedHashMap<>();  // "materialId/packageId" -> qty
        final LinkedList<String> history = new LinkedList<>();
        final Set<String> blacklist = new HashSet<>(), follows = new LinkedHashSet<>();
        final List<JsonObject> favs = new ArrayList<>(), addresses = new ArrayList<>(), msgs = new ArrayList<>();
        String name() { return zone + " " + mobile; }
    }

    static final class Order {
        String id, no, status, paymentKind, note;
        User user;
        long createdAt;
        final JsonArray items = new JsonArray();
        JsonObject address, express;
        boolean commentated;
        BigDecimal totalSales;
        final List<Object[]> log = new ArrayList<>();  // {time, status, text}
    }

    static final class Refund {
        String id, no, customerNote, checkInNote;
        Order order;
        int status = 1;
        long createdAt;
        final JsonArray items = new JsonArray();
        JsonObject express;
        BigDecimal totalSales = BigDecimal.ZERO;
    }

    Store() {
        seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("/shopbackend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject c : list("categories")) {
            cats.put(str(c, "id"), c);
            for (JsonObject ch : objs(c.get("children"))) { cats.put(str(ch, "id"), ch); catParent.put(str(ch, "id"), str(c, "id")); }
        }
        for (JsonObject g : list("goods")) {
            goods.put(str(g, "id"), g);
            for (JsonObject m : objs(g.get("materials"))) { mats.put(str(m, "id"), m); matGood.put(str(m, "id"), str(g, "id")); }
        }
        for (JsonObject s : list("users")) {
            User u = newUser(str(s, "zone"), str(s, "mobile"), str(s, "password"));
            u.nickName = str(s, "nickName");
            u.gender = str(s, "gender");
            u.userLevel = str(s, "userLevel");
            u.birthday = s.get("birthday").getAsLong();
            u.coin = s.get("coin").getAsInt();
            for (JsonObject a : objs(s.get("addresses"))) saveAddress(u, a, null);
            for (JsonElement a : s.getAsJsonArray("follows")) u.follows.add(a.getAsString());
            for (JsonElement a : s.getAsJsonArray("history")) u.history.add(a.getAsString());
            for (JsonElement a : s.getAsJsonArray("favorites")) addFav(u, a.getAsString());
            for (Line l : lines(s.get("cart"), false)) u.cart.put(l.key(), l.qty);
            for (JsonObject so : objs(s.get("orders"))) {
                long t = start - so.get("hoursAgo").getAsLong() * 3600_000L;
                Order o = newOrder(u, lines(so.get("materials"), false), str(u.addresses.get(0), "id"), str(so, "paymentKind"), str(so, "note"), t);
                String target = str(so, "status");
                while (FLOW.indexOf(o.status) < FLOW.indexOf(target)) setStatus(o, FLOW.get(FLOW.indexOf(o.status) + 1), t += 3600_000L);
                if (target.equals("cancelled")) setStatus(o, target, t + 600_000L);
                o.commentated = so.has("commentated") && so.get("commentated").getAsBoolean();
                JsonObject sr = so.getAsJsonObject("refund");
                if (sr == null) continue;
                JsonArray items = new JsonArray();
                items.add(obj("id", str(o.items.get(0).getAsJsonObject(), "id"), "qty", sr.get("qty")));
                Refund rf = newRefund(o, str(sr, "note"), items, Math.min(t + 3600_000L, start));
                rf.status = sr.get("status").getAsInt();
                rf.checkInNote = str(sr, "checkInNote");
            }
        }
    }

    // ---------- helpers ----------
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
    static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }
    List<JsonObject> list(String key) { return objs(seed.get(key)); }
    static <T> List<JsonObject> map(List<T> in, java.util.function.Function<T, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (T t : in) out.add(f.apply(t));
        return out;
    }
    JsonObject byId(String key, String id) {
        for (JsonObject o : list(key)) if (str(o, "id").equals(id)) return o;
        return null;
    }
    // A value that is a string holding JSON (form field, multipart part) is parsed.
    static JsonElement json(JsonElement e) {
        String v = e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
        if (!v.startsWith("{") && !v.startsWith("[")) return e;
        return JsonParser.parseString(v);
    }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }
    static BigDecimal money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP); }
    static String text(String status, String lang, int i) {
        String[] t = TEXT.get(status);
        return t == null ? status : t[i == 1 && lang != null && lang.toLowerCase().startsWith("zh") ? 0 : i];
    }
    static <T> List<T> page(Req r, List<T> all, int defLimit) {
        int off = Math.min(Math.max(0, r.i("offset", 0)), all.size()), lim = r.i("limit", defLimit);
        return new ArrayList<>(all.subList(off, off + Math.min(lim <= 0 ? defLimit : lim, all.size() - off)));
    }
    static JsonObject pic(String name) { return obj("id", "pic-" + name, "url", HOST + "/pic/" + name + ".png"); }
    JsonObject fileRef(String id) {
        String n = String.valueOf(files.get(id).name), ext = n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.')).toLowerCase() : "";
        return obj("id", id, "url", HOST + "/files/" + id + ext);
    }
    String token() { return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong()); }
    int setting(String key) {
        for (JsonObject o : list("settings")) if (key.equals(str(o, "cfgKey"))) return o.get("cfgValue").getAsInt();
        return 0;
    }
    BigDecimal minimum() { return BigDecimal.valueOf(setting("minimum consumption"), 2); }

    User user(Req r) {
        User u = r.token == null ? null : tokens.get(r.token);
        if (u == null) throw fail(403, "please sign in");
        return u;
    }
    User newUser(String zone, String mobile, String password) {
        User u = new User();
        u.id = "u" + (++seq);
        u.zone = zone;
        u.mobile = u.nickName = mobile;
        u.password = password;
        users.put(u.name(), u);
        return u;
    }
    // "39 3331234567" -> "3331234567"; the zone is the part before the space, or the zone param.
    static String phone(String m) { m = m.trim(); return m.substring(m.lastIndexOf(' ') + 1).replaceAll("[^0-9]", ""); }
    static String zone(String m, String zone) {
        if (!empty(zone)) return zone.replace("+", "").trim();
        m = m.trim();
        return m.indexOf(' ') > 0 ? m.substring(0, m.indexOf(' ')).replace("+", "") : null;
    }
    User find(String zone, String phone) {
        for (User u : users.values()) if (u.mobile.equals(phone) && (zone == null || u.zone.equals(zone))) return u;
        return null;
    }
    // register and forgetpwd use the code up, verify/text only checks it.
    void checkCode(String phone, String text, boolean consume) {
        String c = codes.get(phone);
        if (c == null) throw fail(401, "request a verification code first");
        if (!c.equals(text.trim())) throw fail(401, "wrong verification code");
        if (consume) codes.remove(phone);
    }

    // ---------- account ----------
    Object sendCode(Req r) {
        String phone = phone(r.g[0]), code = String.format("%06d", rnd.nextInt(1000000));
        if (!phone.matches("\\d{5,15}")) throw fail(400, "invalid mobile " + r.g[0]);
        codes.put(phone, code);
        System.out.println("SMS code for " + r.g[0] + ": " + code);
        return obj("mobile", r.g[0]);
    }
    Object register(Req r) {
        String zone = zone("", r.req("zone")), phone = phone(r.req("mobile")), text = r.req("text"), pwd = r.req("password");
        if (users.containsKey(zone + " " + phone)) throw fail(409, "this mobile is already registered");
        checkCode(phone, text, true);
        User u = newUser(zone, phone, pwd);
        return obj("id", u.id, "userName", u.name());
    }
    Object verify(Req r) {
        checkCode(phone(r.req("mobile")), r.req("text"), false);
        return obj("mobile", phone(r.req("mobile")), "verified", true);
    }
    Object forgetPwd(Req r) {
        String mobile = r.req("mobile"), text = r.req("text"), pwd = r.req("password");
        User u = find(zone(mobile, r.s("zone")), phone(mobile));
        if (u == null) throw fail(404, "no user with this mobile");
        checkCode(u.mobile, text, true);
        u.password = pwd;
        return obj("userName", u.name());
    }
    Object signin(Req r) {
        String name = r.req("userName"), pwd = r.req("password");
        User u = find(zone(name, null), phone(name));
        if (u == null || !u.password.equalsIgnoreCase(pwd)) throw fail(401, "wrong user name or password");
        String t = token();
        tokens.put(t, u);
        return profile(u, t);
    }
    // The device identity: X-Device, Base64 of the app's DeviceInfo JSON.
    JsonObject device(Req r) {
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.device.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
    static String deviceId(JsonObject d) { return !empty(str(d, "uuid")) ? str(d, "uuid") : str(d, "model") + "/" + str(d, "name"); }
    Object deviceSignin(Req r) {
        String id = deviceId(device(r)), t = null;
        for (Map.Entry<String, String> e : guests.entrySet()) if (e.getValue().equals(id)) t = e.getKey();
        if (t == null) guests.put(t = token(), id);
        return obj("token", t, "userName", "", "nickName", "guest", "userLevel", "0", "fileHost", HOST, "shoppingCartCount", 0, "device", id);
    }
    Object pushToken(Req r) {
        JsonObject d = device(r);
        pushTokens.put(deviceId(d), str(d, "token"));
        return obj("device", deviceId(d), "token", str(d, "token"));
    }
    JsonObject profile(User u, String token) {
        return obj("id", u.id, "token", token, "userName", u.name(), "nickName", u.nickName, "userLevel", u.userLevel,
                "avatar", u.avatar != null ? fileRef(u.avatar) : pic("avatar-" + u.id), "gender", u.gender, "birthday", u.birthday,
                "coin", u.coin, "shoppingCartCount", u.cart.size(), "address", defaultAddress(u), "fileHost", HOST);
    }
    Object profile(Req r) {
        User u = user(r);
        if (r.method.equals("POST")) {
            String nick = r.s("nickName"), gender = r.s("gender"), avatar = r.s("avatar");
            long birthday = r.l("birthday", Long.MIN_VALUE);
            if (nick != null && (nick.trim().isEmpty() || nick.trim().length() > 16)) throw fail(400, "nickName must have 1 to 16 characters");
            if (nick != null) u.nickName = nick.trim();
            if (gender != null) u.gender = gender;
            if (avatar != null) u.avatar = avatar;
            if (birthday != Long.MIN_VALUE) u.birthday = birthday;
        }
        return profile(u, r.token);
    }
    Object upload(Req r) {
        User u = user(r);
        if (r.files.isEmpty()) throw fail(400, "files is missing");
        String first = "f" + (seq + 1);
        for (Upload f : r.files) files.put("f" + (++seq), f);
        return fileRef(first);
    }
    Object settings(Req r) { return seed.get("settings"); }

    // ---------- catalogue ----------
    int sales(String mid) { return mats.get(mid).get("sales").getAsInt() + sold.getOrDefault(mid, 0); }
    JsonObject goodHead(JsonObject g) {
        return obj("id", g.get("id"), "title", g.get("title"), "brief", g.get("brief"), "avatar", pic(str(g, "pic")), "brand", g.get("brand"),
                "stateOfOrigin", g.get("stateOfOrigin"), "kind", g.get("kind"), "barcode", g.get("barcode"));
    }
    // A material as MaterialData: seed fields, pictures as URLs, its good, sales; onlyPkg narrows packages to one.
    JsonObject material(String id, JsonObject onlyPkg, int qty) {
        JsonObject m = mats.get(id);
        if (m == null) throw fail(404, "no material " + id);
        JsonObject g = goods.get(matGood.get(id)), o = m.deepCopy();
        o.remove("pic");
        o.remove("pictures");
        o.add("brief", g.get("brief"));
        o.add("avatar", pic(str(m, "pic")));
        JsonArray pics = new JsonArray();
        for (JsonElement p : m.getAsJsonArray("pictures")) pics.add(pic(p.getAsString()));
        o.add("pictures", pics);
        if (onlyPkg != null) { o.add("packages", new JsonArray()); o.getAsJsonArray("packages").add(onlyPkg.deepCopy()); }
        for (JsonElement p : o.getAsJsonArray("packages")) p.getAsJsonObject().addProperty("qty", qty);
        o.add("good", goodHead(g));
        o.addProperty("qty", qty);
        return o;
    }
    JsonObject material(String id) { return material(id, null, 0); }
    JsonObject category(JsonObject c, boolean children) {
        JsonObject o = obj("id", c.get("id"), "name", c.get("name"), "title", c.get("name"), "avatar", pic(str(c, "pic")), "goodCategoryId", c.get("id"));
        if (children) {
            JsonArray items = new JsonArray();
            for (JsonObject ch : objs(c.get("children"))) items.add(category(ch, false));
            o.add("items", items);
        }
        return o;
    }
    Object categories(Req r) {
        boolean ch = "1".equals(r.s("withChildren"));
        List<JsonObject> out = new ArrayList<>();
        if (r.g.length == 0) for (JsonObject c : list("categories")) out.add(category(c, ch));
        else if (cats.containsKey(r.g[0])) out.add(category(cats.get(r.g[0]), ch));
        else throw fail(404, "no category " + r.g[0]);
        return out;
    }
    Object showcaseCategories(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : cats.values()) if (c.has("showcase") && c.get("showcase").getAsBoolean()) out.add(category(c, false));
        return page(r, out, 20);
    }
    Object hotSell(Req r) {
        List<String> ids = new ArrayList<>(mats.keySet());
        ids.sort((a, b) -> sales(b) - sales(a));
        return map(page(r, ids, 20), id -> obj("id", id, "goodMaterial", material(id), "avatar", pic(str(mats.get(id), "pic"))));
    }
    // Search: name keyword, barcode, cat1 (top category), cat2 (child), orderby {sales|title|price: ASC|DESC}.
    Object searchMaterials(Req r) {
        String kw = r.s("name"), bc = r.s("barcode"), c1 = r.s("cat1"), c2 = r.s("cat2");
        List<String> ids = new ArrayList<>();
        for (String id : mats.keySet()) {
            JsonObject m = mats.get(id), g = goods.get(matGood.get(id));
            String cat = str(g, "category"), hay = (str(m, "name") + " " + str(g, "title") + " " + str(g, "brand") + " " + str(m, "code")).toLowerCase();
            if ((empty(kw) || hay.contains(kw.trim().toLowerCase())) && (empty(bc) || bc.trim().equals(str(m, "barcode")) || bc.trim().equals(str(g, "barcode")))
                    && (empty(c2) || c2.equals(cat)) && (empty(c1) || c1.equals(cat) || c1.equals(catParent.get(cat)))) ids.add(id);
        }
        JsonElement ob = r.j("orderby");
        if (ob != null) {
            Map.Entry<String, JsonElement> e = ob.getAsJsonObject().entrySet().iterator().next();
            Comparator<String> c;
            if (e.getKey().equals("sales")) c = Comparator.comparingInt(this::sales);
            else if (e.getKey().equals("title")) c = Comparator.comparing(id -> (str(goods.get(matGood.get(id)), "title") + " " + str(mats.get(id), "name")).toLowerCase());
            else c = Comparator.comparing(id -> objs(mats.get(id).get("packages")).get(0).get("unitPrice").getAsBigDecimal());
            ids.sort(e.getValue().getAsString().equals("DESC") ? c.reversed() : c);
        }
        return map(page(r, ids, 20), this::material);
    }
    // A good with its materials; a signed-in user's history records the materials viewed.
    Object good(Req r) {
        JsonObject g = goods.get(r.g[0]), o;
        if (g == null) throw fail(404, "no good " + r.g[0]);
        o = goodHead(g);
        JsonArray ms = new JsonArray();
        User u = r.token == null ? null : tokens.get(r.token);
        for (JsonObject m : objs(g.get("materials"))) {
            String id = str(m, "id");
            ms.add(material(id));
            if (u == null) continue;
            u.history.remove(id);
            if (!u.blacklist.contains(id)) u.history.addFirst(id);
        }
        o.add("materials", ms);
        return o;
    }
    Object materialDetail(Req r) {
        JsonObject o = material(r.g[0]);
        JsonArray rel = new JsonArray();
        for (JsonObject m : objs(goods.get(matGood.get(r.g[0])).get("materials")))
            if (!r.g[0].equals(str(m, "id"))) rel.add(obj("id", m.get("id"), "name", m.get("name")));
        o.add("relations", rel);
        return o;
    }
    Object sliders(Req r) {
        JsonElement group = seed.getAsJsonObject("sliders").get(r.g[0]);
        if (group == null) throw fail(404, "no slider group " + r.g[0]);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : objs(group)) {
            String kind = str(b, "sliderTarget"), target = str(b, "target");
            out.add(obj("id", b.get("id"), "title", b.get("title"), "url", pic(str(b, "pic")).get("url"), "sliderTarget", kind,
                    "target", "material".equals(kind) ? material(target) : null, "interactionTarget", target));
        }
        return out;
    }

    // ---------- cart, history, blacklist, favourites ----------
    final class Line {
        final String mid, pid;
        final int qty;
        final boolean inCart;
        final JsonObject pkg;
        Line(String mid, String pid, int qty, boolean inCart) {
            this.mid = mid; this.pid = pid; this.qty = qty; this.inCart = inCart;
            if (!mats.containsKey(mid)) throw fail(404, "no material " + mid);
            JsonObject p = null;
            for (JsonObject o : objs(mats.get(mid).get("packages"))) if (str(o, "id").equals(pid)) p = o;
            if ((pkg = p) == null) throw fail(404, "material " + mid + " has no package " + pid);
            int unit = p.get("unitPack").getAsInt();
            if (qty < 0 || qty % unit != 0) throw fail(400, "the quantity of " + str(mats.get(mid), "name") + " must be a multiple of " + unit);
        }
        String key() { return mid + "/" + pid; }
        BigDecimal price() { return pkg.get("unitPrice").getAsBigDecimal(); }
        BigDecimal total() { return price().multiply(BigDecimal.valueOf(qty)); }
        JsonObject material() { return Store.this.material(mid, pkg, qty); }
    }
    // materials: [{id, packageId, qty, inCart}], also double-wrapped {"materials": [...]} in a JSON string.
    List<Line> lines(JsonElement e, boolean zeroOk) {
        e = json(e);
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("materials")) e = json(e.getAsJsonObject().get("materials"));
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) throw fail(400, "materials is missing");
        List<Line> out = new ArrayList<>();
        for (JsonObject o : objs(e)) {
            String mid = str(o, "id"), pid = str(o, "packageId");
            if (empty(mid) || empty(pid)) throw fail(400, "a material needs id and packageId");
            int qty;
            try { qty = o.get("qty").getAsInt(); } catch (RuntimeException ex) { throw fail(400, "qty of " + mid + " is missing"); }
            if (qty != 0 || zeroOk) out.add(new Line(mid, pid, qty, "1".equals(str(o, "inCart"))));
        }
        if (out.isEmpty()) throw fail(400, "no material has a quantity");
        return out;
    }
    // GET: the cart; POST materials: sets each line's qty (0 removes it), answers the line count.
    Object cart(Req r) {
        User u = user(r);
        if (r.method.equals("POST")) {
            for (Line l : lines(r.j("materials"), true)) if (l.qty == 0) u.cart.remove(l.key()); else u.cart.put(l.key(), l.qty);
            return u.cart.size();
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            Line l = new Line(e.getKey().split("/")[0], e.getKey().split("/")[1], e.getValue(), true);
            items.add(obj("id", l.key(), "material", l.material(), "qty", l.qty, "unitPrice", money(l.price()).toString(), "selected", false));
        }
        return obj("items", items, "shoppingCartCount", u.cart.size());
    }
    Object cartDelete(Req r) {
        User u = user(r);
        if (u.cart.remove(r.g[0] + "/" + r.g[1]) == null) throw fail(404, "not in the shopping cart");
        return u.cart.size();
    }
    Object history(Req r) {
        return map(page(r, user(r).history, 20), this::material);
    }
    // A blacklisted material leaves the history and is not recorded again.
    Object blacklist(Req r) {
        User u = user(r);
        String mid = r.req("material"), pid = r.s("package");
        if (!mats.containsKey(mid)) throw fail(404, "no material " + mid);
        if (!empty(pid)) new Line(mid, pid, 0, false);
        u.blacklist.add(mid);
        u.history.remove(mid);
        return obj("material", mid, "history", u.history.size());
    }
    JsonObject addFav(User u, String mid) {
        material(mid);
        for (JsonObject f : u.favs) if (mid.equals(str(f, "material"))) return f;
        JsonObject f = obj("id", "fav" + (++seq), "material", mid, "createdAt", System.currentTimeMillis());
        u.favs.add(0, f);
        return f;
    }
    Object favorites(Req r) {
        return map(page(r, user(r).favs, 20), f -> obj("id", f.get("id"), "createdAt", f.get("createdAt"), "material", material(str(f, "material"))));
    }
    Object unfavorite(Req r) {
        User u = user(r);
        if (!u.favs.removeIf(f -> r.g[0].equals(str(f, "id")))) throw fail(404, "no favourite " + r.g[0]);
        return obj("id", r.g[0], "favorites", u.favs.size());
    }

    // ---------- addresses (one is always the default while any exist) ----------
    JsonObject defaultAddress(User u) {
        for (JsonObject a : u.addresses) if (a.get("isDefault").getAsBoolean()) return a;
        return null;
    }
    JsonObject saveAddress(User u, JsonObject p, JsonObject old) {
        JsonElement ce = json(p.get("companyAddress")), te = json(p.get("contactAddress"));
        JsonObject ca = ce != null && ce.isJsonObject() ? ce.getAsJsonObject() : null, ct = te != null && te.isJsonObject() ? te.getAsJsonObject() : null;
        String[][] need = {{"company", str(p, "company")}, {"contact", str(p, "contact")}, {"contactPhone", str(p, "contactPhone")},
                {"companyAddress.street", str(ca, "street")}, {"contactAddress.street", str(ct, "street")}};
        for (String[] k : need) if (empty(k[1])) throw fail(400, k[0] + " is missing");
        String d = str(p, "isDefault");
        boolean def = "1".equals(d) || "true".equals(d) || u.addresses.isEmpty() || u.addresses.size() == 1 && old != null;
        JsonObject a = obj("id", old != null ? str(old, "id") : "a" + (++seq), "isDefault", def, "company", str(p, "company"), "TFN", str(p, "TFN"),
                "contactIDNo", str(p, "contactIDNo"), "contact", str(p, "contact"), "contactPhone", str(p, "contactPhone"),
                "companyAddress", obj("street", str(ca, "street"), "city", str(ca, "city"), "province", str(ca, "province"), "zip", str(ca, "zip")),
                "contactAddress", obj("street", str(ct, "street")));
        if (def) for (JsonObject o : u.addresses) o.addProperty("isDefault", false);
        if (old != null) u.addresses.set(u.addresses.indexOf(old), a); else u.addresses.add(a);
        if (defaultAddress(u) == null) u.addresses.get(0).addProperty("isDefault", true);
        return a;
    }
    JsonObject ownAddress(User u, String id) {
        for (JsonObject a : u.addresses) if (str(a, "id").equals(id)) return a;
        throw fail(404, "no address " + id);
    }
    Object addresses(Req r) { return user(r).addresses; }
    // POST customer/address adds, POST customer/address/{id} edits, DELETE customer/address/{id} deletes.
    Object address(Req r) {
        User u = user(r);
        JsonObject old = r.g.length > 0 ? ownAddress(u, r.g[0]) : null;
        if (!r.method.equals("DELETE")) return saveAddress(u, r.p, old);
        u.addresses.remove(old);
        if (!u.addresses.isEmpty() && defaultAddress(u) == null) u.addresses.get(0).addProperty("isDefault", true);
        return obj("id", str(old, "id"), "addresses", u.addresses.size());
    }

    // ---------- orders ----------
    // total = sum of unitPrice * qty, at least the "minimum consumption" setting.
    Order newOrder(User u, List<Line> ls, String addressId, String kind, String note, long t) {
        if (empty(addressId)) throw fail(400, "address is missing");
        JsonObject addr = ownAddress(u, addressId);
        BigDecimal total = BigDecimal.ZERO;
        for (Line l : ls) total = total.add(l.total());
        if (total.compareTo(minimum()) < 0) throw fail(400, "the minimum order is € " + minimum());
        Order o = new Order();
        o.id = "o" + (++seq);
        o.no = new SimpleDateFormat("yyyyMMdd").format(new Date(t)) + String.format("%04d", seq);
        o.user = u;
        o.paymentKind = kind;
        o.note = note;
        o.address = addr.deepCopy();
        o.createdAt = t;
        o.totalSales = money(total);
        for (Line l : ls) {
            JsonObject m = mats.get(l.mid);
            o.items.add(obj("id", o.id + "-" + (o.items.size() + 1), "materialId", l.mid, "packageId", l.pid, "name", m.get("name"),
                    "title", goods.get(matGood.get(l.mid)).get("title"), "unitPack", l.pkg.get("unitPack"), "pkg", l.pkg.get("pkg"),
                    "unitPrice", money(l.price()), "qty", l.qty, "total", money(l.total()), "avatar", pic(str(m, "pic"))));
            sold.merge(l.mid, l.qty, Integer::sum);
        }
        orders.put(o.id, o);
        setStatus(o, "waitingConfirm", t);
        return o;
    }
    // Each state change is logged (express tracking) and told to the user (messages).
    void setStatus(Order o, String status, long t) {
        String step = text(status, "en", 2);
        if (status.equals("waitingReceive")) {
            List<JsonObject> ex = list("expresses");
            JsonObject e = ex.get(seq % ex.size());
            o.express = obj("id", e.get("id"), "name", e.get("name"), "no", String.format("%012d", rnd.nextInt(1_000_000_000) * 1000L + seq % 1000));
            step += ": " + str(e, "name") + " " + str(o.express, "no");
        }
        o.status = status;
        o.log.add(new Object[]{t, status, step});
        o.user.msgs.add(0, obj("id", "n" + (++seq), "title", "Order " + o.no, "content", step, "createdAt", t, "type", "order", "target", o.id));
    }
    JsonObject order(Order o, String lang) {
        return obj("id", o.id, "no", o.no, "createdAt", o.createdAt, "status", o.status, "statusText", text(o.status, lang, 1), "items", o.items,
                "totalSales", o.totalSales, "total", o.totalSales, "paymentKind", o.paymentKind, "note", o.note,
                "address", o.address, "express", o.express, "customerInteraction", obj("commentated", o.commentated));
    }
    Order own(User u, String id) {
        Order o = orders.get(id);
        if (o == null || o.user != u) throw fail(404, "no order " + id);
        return o;
    }
    // customer/order/create and customer/order: {materials, address, paymentKind, note}; lines with inCart leave the cart.
    Object createOrder(Req r) {
        User u = user(r);
        List<Line> ls = lines(r.j("materials"), false);
        Order o = newOrder(u, ls, r.s("address"), r.s("paymentKind"), r.s("note"), System.currentTimeMillis());
        for (Line l : ls) if (l.inCart) u.cart.remove(l.key());
        return order(o, r.lang);
    }
    Object prepare(Req r) {
        user(r);
        JsonArray ms = new JsonArray(), out = new JsonArray();
        for (Line l : lines(r.j("materials"), false)) ms.add(l.material());
        out.add(obj("materials", ms));
        return out;
    }
    // Order list filters, for `invoiceStatus` and `status` as the screens send them:
    //   waitingPayment: not yet received nor cancelled   complete: received
    //   1 waitingConfirm   2 waitingTally, tallying, waitingDelivery   3 waitingReceive   5 received
    static Predicate<Order> filter(String v) {
        if (empty(v)) return o -> true;
        switch (v) {
            case "waitingPayment": return o -> FLOW.indexOf(o.status) >= 0 && FLOW.indexOf(o.status) < 5;
            case "complete": case "5": return o -> o.status.equals("received");
            case "1": return o -> o.status.equals("waitingConfirm");
            case "2": return o -> Arrays.asList("waitingTally", "tallying", "waitingDelivery").contains(o.status);
            case "3": return o -> o.status.equals("waitingReceive");
            default: throw fail(400, "unknown order status " + v);
        }
    }
    List<Order> userOrders(Req r) {
        User u = user(r);
        Predicate<Order> f = filter(r.s("status")).and(filter(r.s("invoiceStatus")));
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u && f.test(o)) out.add(0, o);
        return out;
    }
    Object orders(Req r) {
        return map(page(r, userOrders(r), 20), o -> order(o, r.lang));
    }
    Object orderStat(Req r) {
        BigDecimal total = BigDecimal.ZERO;
        List<Order> os = userOrders(r);
        for (Order o : os) total = total.add(o.totalSales);
        return obj("totalOrders", os.size(), "total", money(total));
    }
    Object cancel(Req r) {
        Order o = own(user(r), r.g[0]);
        if (!o.status.equals("waitingConfirm")) throw fail(409, "only an order waiting for confirmation can be cancelled");
        setStatus(o, "cancelled", System.currentTimeMillis());
        for (JsonObject i : objs(o.items)) sold.merge(str(i, "materialId"), -i.get("qty").getAsInt(), Integer::sum);
        return order(o, r.lang);
    }
    // Receipt is confirmed once the shop is preparing the order (tallying .. waitingReceive).
    Object receive(Req r) {
        Order o = own(user(r), r.g[0]);
        if (FLOW.indexOf(o.status) < 2 || FLOW.indexOf(o.status) > 4) throw fail(409, "this order cannot be received now (" + o.status + ")");
        setStatus(o, "received", System.currentTimeMillis());
        return order(o, r.lang);
    }
    // The shop's side: one step on, waitingConfirm .. waitingReceive.
    String advance(String id) {
        Order o = orders.get(id);
        if (o == null) throw fail(404, "no order " + id);
        int i = FLOW.indexOf(o.status);
        if (i < 0 || i >= 4) throw fail(409, "cannot advance an order in state " + o.status);
        setStatus(o, FLOW.get(i + 1), System.currentTimeMillis());
        return o.status;
    }
    // Tracking steps, oldest first, from the order's logged state changes.
    Object express(Req r) {
        return map(own(user(r), r.g[0]).log, l -> obj("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) l[0])), "context", l[2], "status", l[1]));
    }
    Object expresses(Req r) { return page(r, list("expresses"), 20); }

    // ---------- refunds: 1 waiting check, 2 accepted, 3 goods sent back, 6 cancelled ----------
    Refund newRefund(Order o, String note, JsonArray items, long t) {
        if (!o.status.equals("waitingReceive") && !o.status.equals("received")) throw fail(409, "only a delivered order can be refunded");
        if (empty(note)) throw fail(400, "customerNote is missing");
        if (items == null || items.size() == 0) throw fail(400, "items is missing");
        Refund rf = new Refund();
        for (JsonObject e : objs(items)) {
            String id = str(e, "id");
            int qty = e.has("qty") ? e.get("qty").getAsInt() : 0, left = 0;
            JsonObject item = null;
            for (JsonObject i : objs(o.items)) if (str(i, "id").equals(id)) { item = i; left = i.get("qty").getAsInt(); }
            if (item == null) throw fail(404, "order " + o.no + " has no item " + id);
            for (Refund x : refunds.values())
                if (x.order == o && x.status != 6)
                    for (JsonObject xi : objs(x.items)) if (str(xi, "id").equals(id)) left -= xi.get("qty").getAsInt();
            if (qty <= 0 || qty > left) throw fail(400, "the refund quantity of " + str(item, "name") + " must be 1 to " + left);
            JsonObject ri = item.deepCopy();
            BigDecimal sum = money(item.get("unitPrice").getAsBigDecimal().multiply(BigDecimal.valueOf(qty)));
            ri.addProperty("qty", qty);
            ri.addProperty("total", sum);
            rf.items.add(ri);
            rf.totalSales = rf.totalSales.add(sum);
        }
        rf.id = "r" + (++seq);
        rf.no = "R" + o.no + "-" + seq;
        rf.order = o;
        rf.customerNote = note.trim();
        rf.createdAt = t;
        refunds.put(rf.id, rf);
        o.log.add(new Object[]{t, o.status, "Refund " + rf.no + " requested"});
        return rf;
    }
    JsonObject refund(Refund rf, String lang) {
        return obj("id", rf.id, "no", rf.no, "orderId", rf.order.id, "status", rf.status, "statusText", text("" + rf.status, lang, 1), "createdAt", rf.createdAt,
                "customerNote", rf.customerNote, "checkInNote", rf.checkInNote, "items", rf.items, "totalSales", rf.totalSales, "express", rf.express);
    }
    Refund ownRefund(User u, String id) {
        Refund rf = refunds.get(id);
        if (rf == null || rf.order.user != u) throw fail(404, "no refund order " + id);
        return rf;
    }
    Object refundOrder(Req r) {
        JsonElement items = r.j("items");
        Refund rf = newRefund(own(user(r), r.g[0]), r.s("customerNote"), items != null && items.isJsonArray() ? items.getAsJsonArray() : null, System.currentTimeMillis());
        return obj("id", rf.id, "no", rf.no);
    }
    Object refunds(Req r) {
        User u = user(r);
        List<Refund> all = new ArrayList<>();
        for (Refund rf : refunds.values()) if (rf.order.user == u) all.add(0, rf);
        return map(page(r, all, 20), rf -> refund(rf, r.lang));
    }
    Object refundDetail(Req r) { return refund(ownRefund(user(r), r.g[0]), r.lang); }
    Object refundDelivery(Req r) {
        Refund rf = ownRefund(user(r), r.g[0]);
        String ex = r.req("express"), no = r.req("expressNo");
        JsonObject e = byId("expresses", ex);
        if (e == null) throw fail(404, "no express company " + ex);
        if (rf.status != 2) throw fail(409, "the refund is not accepted yet");
        rf.express = obj("id", ex, "name", e.get("name"), "no", no);
        rf.status = 3;
        return refund(rf, r.lang);
    }
    Object refundCancel(Req r) {
        Refund rf = ownRefund(user(r), r.g[0]);
        if (rf.status != 1 && rf.status != 2) throw fail(409, "this refund can no longer be cancelled");
        rf.status = 6;
        return refund(rf, r.lang);
    }

    // ---------- comments, feedback, messages ----------
    Object comment(Req r) {
        User u = user(r);
        Order o = own(u, r.req("targetId"));
        int scores = r.i("scores", 0);
        String note = r.req("note");
        if (scores < 1 || scores > 5) throw fail(400, "scores must be 1 to 5");
        if (!o.status.equals("waitingReceive") && !o.status.equals("received")) throw fail(409, "only a delivered order can be commented");
        if (o.commentated) throw fail(409, "this order is already commented");
        JsonArray pics = new JsonArray();
        JsonElement fs = r.j("files");
        if (fs != null && fs.isJsonArray()) for (JsonElement f : fs.getAsJsonArray()) {
            if (!files.containsKey(f.getAsString())) throw fail(404, "no stored file " + f.getAsString());
            pics.add(fileRef(f.getAsString()));
        }
        JsonObject c = obj("id", "cm" + (++seq), "targetId", o.id, "audienceId", r.s("audienceId"), "scores", scores, "note", note, "pictures", pics,
                "createdAt", System.currentTimeMillis(), "customer", obj("nickName", u.nickName, "userLevel", u.userLevel, "avatar", profile(u, null).get("avatar")));
        comments.add(c);
        o.commentated = true;
        return c;
    }
    // Feedback is taken from a user or a guest device.
    Object feedback(Req r) {
        String from = r.token == null ? null : tokens.containsKey(r.token) ? tokens.get(r.token).id : guests.get(r.token);
        if (from == null) throw fail(403, "please sign in");
        JsonObject f = obj("id", "fb" + (++seq), "content", r.req("content"), "from", from, "createdAt", System.currentTimeMillis());
        feedback.add(f);
        return obj("id", str(f, "id"));
    }
    // The shop's notices plus, for a user, the messages about their orders; newest first.
    Object messages(Req r) {
        User u = r.token == null ? null : tokens.get(r.token);
        List<JsonObject> all = new ArrayList<>(u == null ? Collections.<JsonObject>emptyList() : u.msgs);
        for (JsonObject m : list("messages")) {
            m = m.deepCopy();
            m.addProperty("createdAt", start - m.remove("hoursAgo").getAsLong() * 3600_000L);
            all.add(m);
        }
        all.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        return page(r, all, 20);
    }

    // ---------- lives, vods, follows ----------
    JsonObject live(String anchor) {
        for (JsonObject l : list("lives")) if (anchor.equals(str(l, "anchor"))) return l;
        return null;
    }
    JsonObject anchor(String id) {
        JsonObject a = byId("anchors", id);
        if (a == null) throw fail(404, "no anchor " + id);
        int fans = a.get("interests").getAsInt();
        for (User u : users.values()) if (u.follows.contains(id)) fans++;
        return obj("id", id, "nickName", a.get("nickName"), "avatar", pic(str(a, "pic")), "interests", fans, "onShowing", live(id) != null);
    }
    JsonObject show(JsonObject l) {
        return obj("id", l.get("id"), "title", l.get("title"), "brief", l.get("brief"), "audioOnly", l.get("audioOnly"), "admires", l.get("admires"),
                "avatar", pic(str(l, "pic")), "anchor", anchor(str(l, "anchor")), "duration", l.get("duration"));
    }
    // customer/lvbs (lives) and customer/vods, filtered by audioOnly (1/0) and name (title, brief, anchor).
    List<JsonObject> shows(Req r, String kind) {
        String audio = r.s("audioOnly"), name = empty(r.s("name")) ? null : r.s("name").trim().toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : list(kind)) {
            s = show(s);
            if ((empty(audio) || s.get("audioOnly").getAsBoolean() == audio.equals("1"))
                    && (name == null || (str(s, "title") + " " + str(s, "brief") + " " + str(s.getAsJsonObject("anchor"), "nickName")).toLowerCase().contains(name))) out.add(s);
        }
        return page(r, out, 20);
    }
    // Followed anchors as LiveModel: their live show when on show, else the anchor alone.
    Object follows(Req r) {
        return map(page(r, new ArrayList<>(user(r).follows), 20),
                a -> live(a) != null ? show(live(a)) : obj("id", a, "title", "", "brief", "", "audioOnly", false, "admires", 0, "anchor", anchor(a)));
    }
}

final class Upload {
    String name, type;
    byte[] bytes;
}

/** One request: method, path groups, merged params, uploaded files and the headers the rules read. */
final class Req {
    String method, token, device, lang;
    String[] g = new String[0];
    final JsonObject p = new JsonObject();
    final List<Upload> files = new ArrayList<>();

    String s(String k) { return Store.str(p, k); }
    String req(String k) {
        String v = s(k);
        if (Store.empty(v)) throw Store.fail(400, k + " is missing");
        return v.trim();
    }
    long l(String k, long d) {
        String v = s(k);
        if (Store.empty(v)) return d;
        try { return (long) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw Store.fail(400, k + " must be a number"); }
    }
    int i(String k, int d) { return (int) l(k, d); }
    JsonElement j(String k) { return Store.json(p.get(k)); }
}
