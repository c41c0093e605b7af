// Stand-in for the shop's API server (test and local-run use only): status, localised strings,
// web pages, sessions, accounts, addresses, vouchers, notifications and news.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubserver.Shop.bool;
import static stubserver.Shop.obj;
import static stubserver.Shop.str;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(Router r, Shop shop) {
        r.add("GET", "status", q -> obj("result", true));

        // The localisation library's dictionary: {localized: {...}, update: {...}} for the locale.
        r.add("GET", "settings", q -> {
            JsonObject entry = shop.dictionary.getAsJsonObject(q.get("locale") == null ? "en" : q.get("locale"));
            return entry != null ? entry : shop.dictionary.getAsJsonObject("en");
        });
        r.add("GET", "settings/{page}", q -> {
            String html = str(shop.pages, q.var("page"));
            if (html == null) {
                throw new Router.ApiError(404, "404", "There is no page " + q.var("page") + ".");
            }
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>";
            return new Router.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });

        // ---- Sessions ----

        r.add("POST", "sessions", q -> {
            String username = q.require("username");
            String password = q.require("password");
            JsonObject user = shop.userByEmail(username);
            if (user == null || !password.equals(str(user, "_password"))) {
                throw new Router.ApiError(401, "1102", "The email or the password is not correct.");
            }
            return signIn(shop, q, user);
        });
        r.add("POST", "sessions/facebook", q -> {
            String socialToken = q.require("social_token");
            for (JsonObject user : shop.rows("users")) {
                if (socialToken.equals(str(user, "_facebook_token"))) {
                    return signIn(shop, q, user);
                }
            }
            throw new Router.ApiError(401, "1104", "This Facebook account is not linked to any member.");
        });
        r.add("POST", "sessions/anonymous", q -> shop.sessionView(shop.newSession(null)));
        r.add("PUT", "sessions", q -> {
            // Only members register a device: the app reads the user of the answer.
            shop.user(q);
            JsonObject session = shop.session(q);
            session.addProperty("device_token", q.require("device_token"));
            return shop.sessionView(session);
        });
        r.add("DELETE", "sessions", q -> {
            JsonObject session = shop.session(q);
            shop.sessions.remove(str(session, "access_token"));
            if (str(session, "_user") == null) {
                shop.carts.remove(Shop.owner(session));
            }
            return new JsonObject();
        });

        // ---- Accounts ----

        r.add("POST", "users", q -> {
            String email = q.require("email");
            String password = q.require("password");
            String id = shop.nextId();
            JsonObject user = obj("id", id, "serial_number", String.format("24%011d", Integer.parseInt(id)),
                    "privacy_policy_terms_compliance", true, "marketing_compliance", "1".equals(q.get("marketing_compliance")));
            user.addProperty("first_name", q.require("first_name"));
            user.addProperty("last_name", q.require("last_name"));
            setEmail(shop, user, email);
            setPassword(user, password);
            applyProfile(shop, q, user);
            String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
            boolean needsValidation = false;
            for (JsonElement pending : shop.rules.getAsJsonArray("validation_email_domains")) {
                needsValidation |= pending.getAsString().equals(domain);
            }
            user.addProperty("valid", !needsValidation);
            shop.put("users", user);
            return shop.userView(user);
        });
        r.add("POST", "users/recover-password", q -> {
            JsonObject user = shop.userByEmail(q.require("email"));
            if (user == null) {
                throw new Router.ApiError(404, "1201", "There is no account with this email.");
            }
            return obj("message", "We sent the steps to choose a new password to " + str(user, "email") + ".");
        });
        r.add("GET", "users/me", q -> shop.userView(shop.user(q)));
        r.add("PUT", "users/me", q -> {
            JsonObject user = shop.user(q).deepCopy();
            for (String name : new String[]{"first_name", "last_name"}) {
                if (q.params.containsKey(name)) {
                    user.addProperty(name, q.require(name));
                }
            }
            if (q.params.containsKey("email") || q.params.containsKey("username")) {
                setEmail(shop, user, q.get("email") != null ? q.get("email") : q.require("username"));
            }
            applyProfile(shop, q, user);
            if (q.params.containsKey("marketing_compliance")) {
                user.addProperty("marketing_compliance", isYes(q.get("marketing_compliance")));
            }
            if (q.params.containsKey("billing")) {
                String billing = q.get("billing");
                if (billing != null) {
                    ownAddress(shop, user, billing);
                }
                user.addProperty("_billing", billing);
            }
            String media = q.get("profile_media");
            if (media != null) {
                byte[] image;
                try {
                    image = Base64.getMimeDecoder().decode(media);
                } catch (IllegalArgumentException e) {
                    throw new Router.ApiError(400, "1002", "The profile picture is not valid.");
                }
                String name = "profile-" + str(user, "id") + "-" + shop.nextId() + ".jpg";
                shop.uploads.put(name, image);
                user.addProperty("_profile_upload", name);
            }
            shop.put("users", user);
            return shop.userView(user);
        });
        r.add("DELETE", "users/me", q -> {
            String id = str(shop.user(q), "id");
            shop.sessions.values().removeIf(session -> id.equals(str(session, "_user")));
            shop.carts.remove("u" + id);
            shop.orders.remove(id);
            for (String table : new String[]{"addresses", "wishlists", "vouchers", "purchases", "notifications"}) {
                for (JsonObject row : shop.ownedBy(table, id)) {
                    shop.remove(table, str(row, row.has("id") ? "id" : "ref"));
                }
            }
            shop.remove("users", id);
            return null;
        });
        r.add("PUT", "users/me/password", q -> {
            JsonObject user = shop.user(q);
            setPassword(user, q.require("password"));
            return shop.userView(user);
        });
        r.add("PUT", "users/me/privacy-policy-terms-compliance", q -> {
            JsonObject user = shop.user(q);
            user.addProperty("privacy_policy_terms_compliance", isYes(q.require("privacy_policy_terms_compliance")));
            return shop.userView(user);
        });
        r.add("POST", "users/me/validate/phone", q -> {
            JsonObject user = shop.user(q);
            String prefix = q.require("prefix").replace("+", "");
            String phone = q.require("phone").replace(" ", "");
            if (!phone.matches("\\d{6,15}") || !prefix.matches("\\d{1,4}")) {
                throw new Router.ApiError(400, "1203", "The phone number is not valid.");
            }
            user.addProperty("_phone_code", shop.code());
            user.addProperty("_pending_prefix", prefix);
            user.addProperty("_pending_phone", phone);
            return obj("message", "We sent a code to +" + prefix + " " + phone + ".");
        });
        r.add("PUT", "users/me/validate/phone", q -> {
            JsonObject user = shop.user(q);
            String code = q.require("phone_token");
            if (str(user, "_phone_code") == null) {
                throw new Router.ApiError(400, "1204", "Ask for a code first.");
            }
            if (!code.trim().equals(str(user, "_phone_code"))) {
                throw new Router.ApiError(400, "1205", "The code is not correct.");
            }
            user.addProperty("prefix", str(user, "_pending_prefix"));
            user.addProperty("phone", str(user, "_pending_phone"));
            user.addProperty("_phone_validated", true);
            user.remove("_phone_code");
            return obj("message", "Your phone number is confirmed.");
        });

        // ---- Countries and addresses ----

        r.add("GET", "countries", q -> Shop.array(shop.rows("countries")));
        r.add("GET", "countries/shoppable", q -> {
            JsonArray result = new JsonArray();
            for (JsonObject country : shop.rows("countries")) {
                if (bool(country, "_shoppable")) {
                    result.add(country);
                }
            }
            return result;
        });
        r.add("GET", "users/me/addresses", q -> {
            JsonArray result = new JsonArray();
            for (JsonObject address : shop.ownedBy("addresses", str(shop.user(q), "id"))) {
                result.add(shop.addressView(address));
            }
            return result;
        });
        r.add("GET", "addresses/{id}", q -> shop.addressView(ownAddress(shop, shop.user(q), q.var("id"))));
        r.add("POST", "addresses", q -> {
            JsonObject user = shop.user(q);
            JsonObject address = obj("id", shop.nextId(), "_user", str(user, "id"));
            fillAddress(shop, q, address);
            shop.put("addresses", address);
            List<JsonObject> own = shop.ownedBy("addresses", str(user, "id"));
            makeDefault(shop, user, own.size() == 1 || bool(address, "default") ? address : null);
            return shop.addressView(address);
        });
        r.add("PUT", "addresses/{id}", q -> {
            JsonObject user = shop.user(q);
            JsonObject address = ownAddress(shop, user, q.var("id"));
            boolean wasDefault = bool(address, "default");
            fillAddress(shop, q, address);
            if (bool(address, "default")) {
                makeDefault(shop, user, address);
            } else if (wasDefault) {
                address.addProperty("default", true);
            }
            return shop.addressView(address);
        });
        r.add("DELETE", "addresses/{id}", q -> {
            JsonObject user = shop.user(q);
            JsonObject address = ownAddress(shop, user, q.var("id"));
            shop.remove("addresses", q.var("id"));
            if (q.var("id").equals(str(user, "_billing"))) {
                user.remove("_billing");
            }
            List<JsonObject> rest = shop.ownedBy("addresses", str(user, "id"));
            if (bool(address, "default") && !rest.isEmpty()) {
                makeDefault(shop, user, rest.get(0));
            }
            return shop.addressView(address);
        });

        // ---- Vouchers, notifications, news ----

        r.add("GET", "users/me/vouchers", q -> {
            JsonArray active = new JsonArray();
            JsonArray history = new JsonArray();
            for (JsonObject voucher : shop.ownedBy("vouchers", str(shop.user(q), "id"))) {
                (Shop.isActive(voucher) ? active : history).add(shop.voucherView(voucher));
            }
            return obj("active", active, "history", history);
        });
        r.add("GET", "vouchers/{id}", q -> {
            JsonObject voucher = shop.row("vouchers", q.var("id"));
            if (voucher == null || !str(shop.user(q), "id").equals(str(voucher, "_user"))) {
                throw new Router.ApiError(404, "404", "The voucher " + q.var("id") + " does not exist.");
            }
            return shop.voucherView(voucher);
        });
        r.add("GET", "users/me/notifications", q -> {
            String userId = q.get("access_token") == null ? null : str(shop.session(q), "_user");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject notification : shop.rows("notifications")) {
                String to = str(notification, "_user");
                if (to == null || to.equals(userId)) {
                    mine.add(notification);
                }
            }
            mine.sort(Comparator.comparing((JsonObject n) -> str(n, "date")).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject notification : mine) {
                JsonArray readBy = notification.getAsJsonArray("_read_by");
                JsonObject view = notification.deepCopy();
                view.remove("id");
                view.add("cover", shop.cover(str(notification, "_cover")));
                view.add("brand", notification.has("_brand") ? shop.brandView(str(notification, "_brand")) : null);
                view.addProperty("read", userId != null && readBy.contains(Shop.json(userId)));
                result.add(view);
                if (userId != null && !readBy.contains(Shop.json(userId))) {
                    readBy.add(userId);
                }
            }
            return result;
        });
        r.add("GET", "highlights", q -> {
            List<JsonObject> news = new ArrayList<>(shop.rows("news"));
            news.sort(Comparator.comparing((JsonObject n) -> str(n, "date")).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject item : page(news, q.intParam("start", 0), q.intParam("limit", 10))) {
                result.add(newsView(shop, item));
            }
            return result;
        });
        r.add("GET", "highlights/{id}", q -> newsView(shop, shop.need("news", q.var("id"), "highlight")));
    }

    /** A page of {@code items}: {@code limit} items from position {@code start}. */
    static <T> List<T> page(List<T> items, int start, int limit) {
        if (start < 0 || limit < 0) {
            throw new Router.ApiError(400, "1002", "start and limit cannot be negative.");
        }
        return items.subList(Math.min(start, items.size()), Math.min(start + limit, items.size()));
    }

    private static JsonObject newsView(Shop shop, JsonObject news) {
        JsonObject view = news.deepCopy();
        String brandName = str(shop.row("brands", str(news, "_brand")), "name");
        view.add("cover", shop.cover(str(news, "_cover")));
        view.add("brand", shop.brandView(str(news, "_brand")));
        view.add("share", shop.share(str(news, "title"), str(news, "message"), brandName, "highlights/" + str(news, "id"), str(news, "_cover")));
        return view;
    }

    /** Opens a session for the user; a guest cart named by shop_token moves into the user's cart. */
    private static JsonObject signIn(Shop shop, Router.Request q, JsonObject user) {
        if (!bool(user, "valid")) {
            throw new Router.ApiError(403, "1103", "Please confirm your account with the link we sent to your email first.");
        }
        JsonObject session = shop.newSession(str(user, "id"));
        session.addProperty("device_token", q.get("device_token"));
        JsonObject guest = shop.sessions.get(q.get("shop_token"));
        if (guest != null && str(guest, "_user") == null) {
            List<JsonObject> guestLines = shop.carts.remove(Shop.owner(guest));
            if (guestLines != null) {
                for (JsonObject line : guestLines) {
                    ShopEndpoints.addToCart(shop, Shop.owner(session), str(line, "_article"), line.get("amount").getAsInt(), false);
                }
            }
        }
        return shop.sessionView(session);
    }

    private static boolean isYes(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static void setEmail(Shop shop, JsonObject user, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Router.ApiError(400, "1206", "The email is not valid.");
        }
        JsonObject holder = shop.userByEmail(email);
        if (holder != null && !str(holder, "id").equals(str(user, "id"))) {
            throw new Router.ApiError(409, "1202", "There is already an account with this email.");
        }
        user.addProperty("email", email);
    }

    private static void setPassword(JsonObject user, String password) {
        if (password.length() < 6) {
            throw new Router.ApiError(400, "1207", "The password needs at least 6 characters.");
        }
        user.addProperty("_password", password);
    }

    /** The optional profile fields of signup and profile edits; a field sent empty is cleared. */
    private static void applyProfile(Shop shop, Router.Request q, JsonObject user) {
        for (String name : new String[]{"tax_number", "tax_name", "prefix", "phone", "postal_code"}) {
            if (q.params.containsKey(name)) {
                user.addProperty(name, q.get(name));
            }
        }
        if (q.get("gender") != null) {
            shop.known("genders", q.get("gender"), "gender");
            user.addProperty("_gender", q.get("gender"));
        }
        if (q.get("birthday") != null) {
            try {
                user.addProperty("birthday", LocalDate.parse(q.get("birthday")).toString());
            } catch (DateTimeParseException e) {
                throw new Router.ApiError(400, "1208", "The birthday must be a date like 1990-12-31.");
            }
        }
        for (String[] field : new String[][]{{"country", "_country"}, {"tax_country", "_tax_country"}}) {
            if (q.get(field[0]) != null) {
                shop.known("countries", q.get(field[0]), field[0]);
                user.addProperty(field[1], q.get(field[0]));
            }
        }
    }

    private static JsonObject ownAddress(Shop shop, JsonObject user, String id) {
        JsonObject address = shop.row("addresses", id);
        if (address == null || !str(user, "id").equals(str(address, "_user"))) {
            throw new Router.ApiError(404, "404", "The address " + id + " does not exist.");
        }
        return address;
    }

    private static void fillAddress(Shop shop, Router.Request q, JsonObject address) {
        for (String name : new String[]{"first_name", "last_name", "street", "postal_code", "city", "country"}) {
            q.require(name);
        }
        shop.known("countries", q.get("country"), "country");
        for (String name : new String[]{"first_name", "last_name", "email", "prefix", "phone", "street", "postal_code", "city", "region"}) {
            address.addProperty(name, q.get(name));
        }
        address.addProperty("_country", q.get("country"));
        address.addProperty("_type", shop.row("address_types", q.get("type")) != null ? q.get("type") : "1");
        address.addProperty("default", isYes(q.get("default")));
    }

    private static void makeDefault(Shop shop, JsonObject user, JsonObject chosen) {
        if (chosen == null) {
            return;
        }
        for (JsonObject address : shop.ownedBy("addresses", str(user, "id"))) {
            address.addProperty("default", address == chosen);
        }
    }
}
