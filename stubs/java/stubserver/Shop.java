// Stand-in for the shop's API server (test and local-run use only): its in-memory state, seeded
// from stubserver/data.json, and the JSON views the app's Gson models read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shop {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern LEG_SIZE = Pattern.compile("W(\\w+)/L(\\w+)");

    /** "http://127.0.0.1:PORT", the root the image URLs point at. */
    final String root;
    final JsonObject rules;
    final JsonObject pages;
    final JsonObject dictionary;
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();

    /** Sessions by access token: {access_token, _user (null for guests), expires, device_token}. */
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    /** Cart lines {id, _article, amount} by owner ("u" + user id, or "s" + guest token). */
    final Map<String, List<JsonObject>> carts = new HashMap<>();
    /** The order in progress of each user id. */
    final Map<String, JsonObject> orders = new HashMap<>();
    /** Images uploaded as profile_media, by the name they are served under in /img/. */
    final Map<String, byte[]> uploads = new HashMap<>();
    boolean paymentsApproved;

    private final Random random = new Random();
    private int sequence = 5000;

    Shop(String root) {
        this.root = root;
        JsonObject data;
        try (InputStream stream = Shop.class.getResourceAsStream("/stubserver/data.json");
             Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stubserver/data.json is missing from the classpath", e);
        }
        rules = data.getAsJsonObject("rules");
        pages = data.getAsJsonObject("pages");
        dictionary = data.getAsJsonObject("dictionary");
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                Map<String, JsonObject> table = new LinkedHashMap<>();
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    JsonObject o = row.getAsJsonObject();
                    table.put(str(o, o.has("id") ? "id" : "ref"), o);
                }
                tables.put(entry.getKey(), table);
            }
        }
        Map<String, JsonObject> articles = new LinkedHashMap<>();
        for (JsonObject mc : rows("modelcolors")) {
            int n = 0;
            for (Map.Entry<String, JsonElement> size : mc.getAsJsonObject("_sizes").entrySet()) {
                int id = Integer.parseInt(str(mc, "id")) * 10 + ++n;
                Matcher leg = LEG_SIZE.matcher(size.getKey());
                JsonObject article = obj("id", id, "size", leg.matches() ? leg.group(1) : size.getKey(),
                        "leg_size", leg.matches() ? leg.group(2) : null, "_modelcolor", str(mc, "id"));
                article.add("_stock", size.getValue());
                articles.put(String.valueOf(id), article);
            }
        }
        tables.put("articles", articles);
        for (JsonObject purchase : rows("purchases")) {
            JsonArray items = new JsonArray();
            for (JsonElement item : purchase.getAsJsonArray("_items")) {
                JsonObject line = item.getAsJsonObject();
                items.add(purchaseItem(row("articles", str(line, "_article")), num(line, "amount"), num(line, "price"), str(line, "shipment")));
            }
            purchase.add("items", items);
            JsonObject delivery = purchase.getAsJsonObject("_delivery");
            purchase.add("delivery", deliveryView(str(delivery, "method"), str(delivery, "address"), str(delivery, "store")));
            purchase.add("billing", taxInfo(row("users", str(purchase, "_user"))));
        }
    }

    // ---- Tables and ids ----

    Collection<JsonObject> rows(String table) {
        return tables.get(table).values();
    }

    JsonObject row(String table, String id) {
        return id == null ? null : tables.get(table).get(id);
    }

    /** The row, or a 404 error naming {@code what}. */
    JsonObject need(String table, String id, String what) {
        JsonObject row = row(table, id);
        if (row == null) {
            throw new Router.ApiError(404, "404", "The " + what + " " + id + " does not exist.");
        }
        return row;
    }

    /** The row named by a request field, or a 400 error naming the field. */
    JsonObject known(String table, String id, String field) {
        JsonObject row = row(table, id);
        if (row == null) {
            throw new Router.ApiError(400, "1003", "Unknown " + field + " " + id + ".");
        }
        return row;
    }

    void put(String table, JsonObject row) {
        tables.get(table).put(str(row, row.has("id") ? "id" : "ref"), row);
    }

    void remove(String table, String id) {
        tables.get(table).remove(id);
    }

    String nextId() {
        return String.valueOf(++sequence);
    }

    String token(String prefix) {
        return prefix + ++sequence + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A random code of four digits. */
    String code() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    double rule(String name) {
        return rules.get(name).getAsDouble();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    // ---- Sessions and users ----

    JsonObject newSession(String userId) {
        JsonObject session = obj("access_token", token("tk"), "_user", userId,
                "expires", LocalDateTime.now().plusDays((long) rule("session_days")).format(STAMP));
        sessions.put(str(session, "access_token"), session);
        return session;
    }

    /** The session of the request's access_token: 401 without one, 401/"1101" when unknown or expired. */
    JsonObject session(Router.Request request) {
        String token = request.get("access_token");
        if (token == null) {
            throw new Router.ApiError(401, "1100", "Please sign in.");
        }
        JsonObject session = sessions.get(token);
        if (session != null && LocalDateTime.parse(str(session, "expires"), STAMP).isBefore(LocalDateTime.now())) {
            sessions.remove(token);
            session = null;
        }
        if (session == null || (str(session, "_user") != null && row("users", str(session, "_user")) == null)) {
            throw new Router.ApiError(401, "1101", "Your session has expired. Please sign in again.");
        }
        return session;
    }

    /** The signed-in user of the request; a guest session gets 403. */
    JsonObject user(Router.Request request) {
        JsonObject session = session(request);
        if (str(session, "_user") == null) {
            throw new Router.ApiError(403, "1105", "Please sign in to continue.");
        }
        return row("users", str(session, "_user"));
    }

    /** The owner key of the session's cart: the user, or the guest session itself. */
    static String owner(JsonObject session) {
        String user = str(session, "_user");
        return user != null ? "u" + user : "s" + str(session, "access_token");
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : rows("users")) {
            if (email != null && email.equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    List<JsonObject> ownedBy(String table, String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (userId.equals(str(row, "_user"))) {
                result.add(row);
            }
        }
        return result;
    }

    /** A user's voucher is active while unused and within its dates. */
    static boolean isActive(JsonObject voucher) {
        String today = today();
        String start = str(voucher, "start");
        String end = str(voucher, "end");
        return !bool(voucher, "_used") && (start == null || start.compareTo(today) <= 0) && (end == null || end.compareTo(today) >= 0);
    }

    // ---- Catalogue lookups ----

    JsonObject modelOf(JsonObject modelcolor) {
        return row("models", str(modelcolor, "_model"));
    }

    String brandOf(JsonObject modelcolor) {
        return str(row("categories", str(modelOf(modelcolor), "_category")), "_brand");
    }

    /** The price the item sells at: its sale price when it has one. */
    double priceOf(JsonObject modelcolor) {
        double sale = num(modelcolor, "sale_price");
        return sale > 0 ? sale : num(modelOf(modelcolor), "price");
    }

    int stockOf(JsonObject article) {
        int total = 0;
        for (Map.Entry<String, JsonElement> store : article.getAsJsonObject("_stock").entrySet()) {
            total += store.getValue().getAsInt();
        }
        return total;
    }

    // ---- Views (the JSON the app's models read) ----

    /** A Cover whose images are served by this server in the given colour. */
    JsonObject cover(String hex) {
        if (hex == null) {
            return null;
        }
        String url = root + "/img/" + hex.substring(1).toLowerCase() + ".png";
        return obj("image", url, "thumb", url, "main_color", hex);
    }

    JsonObject share(String title, String text, String caption, String path, String hex) {
        return obj("title", title, "text", text, "caption", caption, "url", root + "/share/" + path,
                "cover", cover(hex), "hashtag", "#" + caption.replaceAll("\\W", ""));
    }

    JsonObject brandView(String id) {
        JsonObject brand = need("brands", id, "brand").deepCopy();
        JsonObject covers = brand.getAsJsonObject("_covers");
        for (String section : new String[]{"collections", "lookbooks", "stores", "media", "sales"}) {
            brand.add(section + "_cover", cover(str(covers, section)));
        }
        brand.add("marker_on", cover(str(brand, "color")));
        brand.add("marker_off", cover("#9E9E9E"));
        return brand;
    }

    JsonObject named(String table, String id) {
        JsonObject row = row(table, id);
        return row == null ? null : obj("id", row.get("id"), "name", str(row, "name"));
    }

    JsonObject colorView(JsonObject modelcolor) {
        return row("colors", str(modelcolor, "_color")).deepCopy();
    }

    /** A modelcolor as the app's CollectionItem. */
    JsonObject itemView(JsonObject modelcolor) {
        JsonObject model = modelOf(modelcolor);
        String hex = str(row("colors", str(modelcolor, "_color")), "hex");
        String brandId = brandOf(modelcolor);
        JsonObject item = obj("id", str(modelcolor, "id"), "name", str(model, "name"),
                "category", named("categories", str(model, "_category")), "ref", str(modelcolor, "ref"),
                "price", num(model, "price"), "sale_price", num(modelcolor, "sale_price"),
                "color", colorView(modelcolor), "cover", cover(hex), "gender", named("genders", str(model, "_gender")),
                "brand", brandView(brandId), "season", named("seasons", str(model, "_season")),
                "badge", str(modelcolor, "badge"), "care_label", str(model, "care_label"),
                "delivery_return", str(model, "delivery_return"), "description", str(model, "description"),
                "composition", str(model, "composition"));
        JsonArray media = new JsonArray();
        String[][] shots = {{hex, "Front"}, {"#D7D7D7", "Detail"}};
        for (int i = 0; i < shots.length; i++) {
            JsonObject shot = cover(shots[i][0]);
            shot.addProperty("name", str(model, "name") + " - " + shots[i][1]);
            shot.addProperty("modified", str(modelcolor, "_added"));
            shot.add("mime", new JsonObject());
            shot.addProperty("feature_level", i + 1);
            media.add(shot);
        }
        item.add("media", media);
        item.add("share", share(str(model, "name"), str(model, "description"), str(row("brands", brandId), "name"),
                "modelcolors/" + str(modelcolor, "id"), hex));
        return item;
    }

    /** An article (one size of a modelcolor) as a CartArticle; with its colour it also reads as an Article. */
    JsonObject articleView(JsonObject article, boolean withColor) {
        JsonObject modelcolor = row("modelcolors", str(article, "_modelcolor"));
        JsonObject view = article.deepCopy();
        if (withColor) {
            view.add("color", colorView(modelcolor));
        }
        view.add("model_color", itemView(modelcolor));
        return view;
    }

    JsonObject storeView(JsonObject store) {
        JsonObject view = store.deepCopy();
        view.add("cover", cover(str(store, "_cover")));
        view.add("share", share(str(store, "name"), str(store, "address") + ", " + str(store, "city"),
                str(row("brands", str(store, "_brand")), "name"), "stores/" + str(store, "id"), str(store, "_cover")));
        return view;
    }

    JsonObject addressView(JsonObject address) {
        if (address == null) {
            return null;
        }
        JsonObject view = address.deepCopy();
        view.add("type", row("address_types", str(address, "_type")));
        view.add("country", row("countries", str(address, "_country")));
        return view;
    }

    JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        String id = str(user, "id");
        view.add("gender", named("genders", str(user, "_gender")));
        view.add("country", row("countries", str(user, "_country")));
        view.add("tax_country", row("countries", str(user, "_tax_country")));
        view.add("billing", addressView(row("addresses", str(user, "_billing"))));
        JsonObject profile = cover(str(user, "_profile"));
        if (user.has("_profile_upload")) {
            String url = root + "/img/" + str(user, "_profile_upload");
            profile = obj("image", url, "thumb", url, "main_color", null);
        }
        view.add("profile", profile);
        JsonArray wishlists = new JsonArray();
        int wishes = 0;
        for (JsonObject wishlist : ownedBy("wishlists", id)) {
            wishlists.add(wishlistView(wishlist));
            wishes += wishlist.getAsJsonArray("_items").size();
        }
        JsonArray vouchers = new JsonArray();
        for (JsonObject voucher : ownedBy("vouchers", id)) {
            if (isActive(voucher)) {
                vouchers.add(voucherView(voucher));
            }
        }
        view.add("wishlists", wishlists);
        view.add("voucherslist", vouchers);
        view.addProperty("wishes_count", String.valueOf(wishes));
        view.addProperty("vouchers_count", String.valueOf(vouchers.size()));
        return view;
    }

    JsonObject sessionView(JsonObject session) {
        String userId = str(session, "_user");
        return obj("access_token", str(session, "access_token"), "expires", str(session, "expires"),
                "user", userId == null ? null : userView(row("users", userId)));
    }

    JsonObject voucherView(JsonObject voucher) {
        JsonObject view = voucher.deepCopy();
        if (voucher.has("_brand")) {
            view.add("brand", brandView(str(voucher, "_brand")));
        }
        view.add("cover", cover(str(voucher, "_cover")));
        view.add("type", obj("id", voucher.has("_type") ? str(voucher, "_type") : "3"));
        boolean used = bool(voucher, "_used");
        view.add("redeemed", obj("id", used ? 1 : 0, "status", used ? "Used" : isActive(voucher) ? "Available" : "Expired"));
        return view;
    }

    JsonObject wishlistView(JsonObject wishlist) {
        JsonArray items = wishlist.getAsJsonArray("_items");
        String hex = items.size() == 0 ? "#BDBDBD"
                : str(row("colors", str(row("modelcolors", items.get(0).getAsString()), "_color")), "hex");
        return obj("id", str(wishlist, "id"), "title", str(wishlist, "title"), "description", str(wishlist, "description"),
                "models_count", items.size(), "cover", cover(hex),
                "share", share(str(wishlist, "title"), str(wishlist, "description"), "Wishlist", "wishlists/" + str(wishlist, "id"), hex));
    }

    // ---- Carts and orders ----

    List<JsonObject> cartLines(String owner) {
        return carts.computeIfAbsent(owner, key -> new ArrayList<>());
    }

    JsonObject shippingInfo(String brandId) {
        return obj("shipping_costs", rule("shipping_costs"), "shipping_costs_ceiling", rule("shipping_costs_ceiling"),
                "max_item_amount", (int) rule("max_item_amount"), "brand", brandId == null ? null : brandView(brandId));
    }

    JsonObject cartItemView(JsonObject line) {
        JsonObject article = row("articles", str(line, "_article"));
        JsonObject modelcolor = row("modelcolors", str(article, "_modelcolor"));
        boolean available = stockOf(article) >= num(line, "amount");
        return obj("id", str(line, "id"), "article", articleView(article, false), "amount", (int) num(line, "amount"),
                "price", priceOf(modelcolor), "available", available,
                "shipment", available ? "Ships in 2 to 4 working days" : "Out of stock");
    }

    String firstBrand(List<JsonObject> lines) {
        return lines.isEmpty() ? null
                : brandOf(row("modelcolors", str(row("articles", str(lines.get(0), "_article")), "_modelcolor")));
    }

    JsonObject cartView(String owner) {
        List<JsonObject> lines = cartLines(owner);
        JsonArray items = new JsonArray();
        int count = 0;
        double total = 0;
        for (JsonObject line : lines) {
            JsonObject item = cartItemView(line);
            items.add(item);
            count += item.get("amount").getAsInt();
            total += item.get("amount").getAsInt() * item.get("price").getAsDouble();
        }
        return obj("id", owner, "items_count", count, "total", round(total), "items", items, "info", shippingInfo(firstBrand(lines)));
    }

    JsonObject deliveryView(String methodId, String addressId, String storeId) {
        if (methodId == null) {
            return null;
        }
        return obj("method", row("delivery_methods", methodId), "address", addressView(row("addresses", addressId)),
                "store", storeId == null ? null : storeView(row("stores", storeId)));
    }

    JsonObject taxInfo(JsonObject holder) {
        if (holder == null || str(holder, "tax_number") == null) {
            return null;
        }
        return obj("tax_name", str(holder, "tax_name"), "tax_number", str(holder, "tax_number"),
                "tax_country", row("countries", str(holder, "_tax_country")),
                "address", addressView(row("addresses", str(holder, "_billing"))));
    }

    /** The discount a voucher or promo code gives on the lines (those of its brand, if it has one). */
    double discountOf(JsonObject voucher, List<JsonObject> lines) {
        if (voucher == null) {
            return 0;
        }
        double base = 0;
        for (JsonObject line : lines) {
            JsonObject modelcolor = row("modelcolors", str(row("articles", str(line, "_article")), "_modelcolor"));
            if (!voucher.has("_brand") || str(voucher, "_brand").equals(brandOf(modelcolor))) {
                base += priceOf(modelcolor) * num(line, "amount");
            }
        }
        double off = voucher.has("_percent") ? base * num(voucher, "_percent") / 100 : Math.min(num(voucher, "_value"), base);
        return round(off);
    }

    /** The order in progress with its sums worked out from its lines, delivery and discounts. */
    JsonObject orderView(JsonObject order) {
        List<JsonObject> lines = lines(order);
        JsonArray items = new JsonArray();
        int count = 0;
        double subTotal = 0;
        for (JsonObject line : lines) {
            JsonObject item = cartItemView(line);
            items.add(item);
            count += item.get("amount").getAsInt();
            subTotal += item.get("amount").getAsInt() * item.get("price").getAsDouble();
        }
        JsonObject voucher = row("vouchers", str(order, "_voucher"));
        JsonObject promo = row("promocodes", str(order, "_promo"));
        double discounts = Math.min(subTotal, discountOf(voucher, lines) + discountOf(promo, lines));
        double shipping = "1".equals(str(order, "_method")) && subTotal - discounts < rule("shipping_costs_ceiling")
                ? rule("shipping_costs") : 0;
        double total = round(subTotal - discounts + shipping);
        double liquid = round(total / (1 + rule("vat_rate") / 100));
        JsonObject shownVoucher = voucher != null ? voucherView(voucher) : promo != null ? voucherView(promo) : null;
        return obj("ref", str(order, "ref"), "date", str(order, "date"), "items", items, "items_count", count,
                "sub_total", round(subTotal), "discounts", round(discounts), "shipping_costs", shipping, "total", total,
                "liquid_value", liquid, "taxes", round(total - liquid), "vat", rule("vat_rate"), "voucher", shownVoucher,
                "billing", taxInfo(order), "delivery", deliveryView(str(order, "_method"), str(order, "_address"), str(order, "_store")),
                "info", shippingInfo(firstBrand(lines)));
    }

    static List<JsonObject> lines(JsonObject order) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement line : order.getAsJsonArray("_lines")) {
            lines.add(line.getAsJsonObject());
        }
        return lines;
    }

    JsonObject purchaseItem(JsonObject article, double amount, double price, String shipment) {
        JsonObject modelcolor = row("modelcolors", str(article, "_modelcolor"));
        JsonObject purchased = obj("name", str(modelOf(modelcolor), "name"), "ref", str(modelcolor, "ref"),
                "size", str(article, "size"), "leg_size", str(article, "leg_size"), "brand", brandView(brandOf(modelcolor)));
        return obj("article", purchased, "amount", (int) amount, "price", price, "shipment", shipment);
    }

    JsonObject purchaseView(JsonObject purchase) {
        JsonObject view = purchase.deepCopy();
        int count = 0;
        double total = num(purchase, "shipping_costs") - num(purchase, "discounts");
        for (JsonElement item : purchase.getAsJsonArray("items")) {
            int amount = item.getAsJsonObject().get("amount").getAsInt();
            count += amount;
            total += amount * item.getAsJsonObject().get("price").getAsDouble();
        }
        view.add("sale_type", row("sale_types", str(purchase, "_sale_type")));
        view.addProperty("items_count", count);
        view.addProperty("total", round(total));
        return view;
    }

    // ---- JSON helpers ----

    /** A deep copy without the server's own keys (those starting with '_'). */
    static JsonElement publicView(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(publicView(item));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    copy.add(entry.getKey(), publicView(entry.getValue()));
                }
            }
            return copy;
        }
        return element;
    }

    /** A JsonObject from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], json(pairs[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
