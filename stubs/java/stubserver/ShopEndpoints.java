// Stand-in for the shop's API server (test and local-run use only): the cart, the checkout of an
// order (shipment, billing, vouchers, payment) and the purchases it leaves.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.AccountEndpoints.page;
import static stubserver.Shop.bool;
import static stubserver.Shop.num;
import static stubserver.Shop.obj;
import static stubserver.Shop.str;

final class ShopEndpoints {

    private ShopEndpoints() {
    }

    static void register(Router r, Shop shop) {
        r.add("GET", "carts", q -> shop.cartView(Shop.owner(shop.session(q))));
        r.add("POST", "carts/articles", q -> {
            String owner = Shop.owner(shop.session(q));
            for (JsonObject wanted : articles(q)) {
                addToCart(shop, owner, str(wanted, "article_id"), (int) num(wanted, "quantity"), true);
            }
            return shop.cartView(owner);
        });
        r.add("PUT", "carts", q -> {
            String owner = Shop.owner(shop.session(q));
            List<JsonObject> old = new ArrayList<>(shop.cartLines(owner));
            shop.cartLines(owner).clear();
            try {
                for (JsonObject wanted : articles(q)) {
                    if (num(wanted, "quantity") > 0) {
                        addToCart(shop, owner, str(wanted, "article_id"), (int) num(wanted, "quantity"), true);
                    }
                }
            } catch (Router.ApiError e) {
                shop.cartLines(owner).clear();
                shop.cartLines(owner).addAll(old);
                throw e;
            }
            return shop.cartView(owner);
        });
        r.add("DELETE", "carts", q -> {
            String owner = Shop.owner(shop.session(q));
            shop.cartLines(owner).clear();
            return shop.cartView(owner);
        });

        // ---- Checkout: carts/checkout, then shipment, billing and vouchers, then payment ----

        r.add("POST", "carts/checkout", q -> {
            JsonObject user = shop.user(q);
            List<JsonObject> lines = shop.cartLines("u" + str(user, "id"));
            if (lines.isEmpty()) {
                throw new Router.ApiError(400, "1401", "Your bag is empty.");
            }
            JsonArray snapshot = new JsonArray();
            for (JsonObject line : lines) {
                snapshot.add(line.deepCopy());
            }
            JsonObject order = obj("ref", "O-" + shop.nextId(), "date", Shop.today(), "_lines", snapshot,
                    "tax_name", str(user, "tax_name"), "tax_number", str(user, "tax_number"),
                    "_tax_country", str(user, "_tax_country"), "_billing", str(user, "_billing"));
            checkAvailable(shop, order);
            shop.orders.put(str(user, "id"), order);
            return shop.orderView(order);
        });
        r.add("GET", "orders/review", q -> shop.orderView(order(shop, q)));
        r.add("GET", "delivery_methods", q -> {
            shop.user(q);
            return Shop.array(shop.rows("delivery_methods"));
        });
        r.add("GET", "orders/addresses", q -> {
            JsonArray result = new JsonArray();
            for (JsonObject address : shop.ownedBy("addresses", str(shop.user(q), "id"))) {
                if (bool(shop.row("countries", str(address, "_country")), "_shoppable")) {
                    result.add(shop.addressView(address));
                }
            }
            return result;
        });
        r.add("GET", "orders/stores", q -> {
            shop.user(q);
            JsonArray result = new JsonArray();
            for (JsonObject store : shop.rows("stores")) {
                if (bool(store, "_pickup") && (q.get("brand") == null || q.get("brand").equals(str(store, "_brand")))) {
                    result.add(shop.storeView(store));
                }
            }
            return result;
        });
        r.add("PUT", "orders/shipment", q -> {
            JsonObject order = order(shop, q);
            String method = q.require("method");
            String address = null;
            String store = null;
            if ("1".equals(method)) {
                JsonObject chosen = shop.row("addresses", q.require("address"));
                if (chosen == null || !str(shop.user(q), "id").equals(str(chosen, "_user"))) {
                    throw new Router.ApiError(404, "404", "The address " + q.get("address") + " does not exist.");
                }
                if (!bool(shop.row("countries", str(chosen, "_country")), "_shoppable")) {
                    throw new Router.ApiError(400, "1406", "We do not deliver to this country.");
                }
                address = q.get("address");
            } else if ("2".equals(method)) {
                JsonObject chosen = shop.known("stores", q.require("store"), "store");
                if (!bool(chosen, "_pickup")) {
                    throw new Router.ApiError(400, "1407", "This store does not hand out orders.");
                }
                store = q.get("store");
            } else {
                throw new Router.ApiError(400, "1002", "Unknown delivery method " + method + ".");
            }
            order.addProperty("_method", method);
            order.addProperty("_address", address);
            order.addProperty("_store", store);
            return shop.orderView(order);
        });
        r.add("PUT", "orders/billing", q -> {
            JsonObject order = order(shop, q);
            String taxName = q.get("tax_name");
            String taxNumber = q.require("tax_number");
            if (q.get("tax_country") != null) {
                shop.known("countries", q.get("tax_country"), "tax_country");
            }
            JsonObject address = shop.row("addresses", q.get("address"));
            if (q.get("address") != null && (address == null || !str(shop.user(q), "id").equals(str(address, "_user")))) {
                throw new Router.ApiError(404, "404", "The address " + q.get("address") + " does not exist.");
            }
            order.addProperty("tax_name", taxName);
            order.addProperty("tax_number", taxNumber);
            order.addProperty("_tax_country", q.get("tax_country"));
            order.addProperty("_billing", q.get("address"));
            return shop.orderView(order);
        });
        r.add("GET", "orders/vouchers", q -> {
            JsonObject order = order(shop, q);
            JsonArray result = new JsonArray();
            for (JsonObject voucher : shop.ownedBy("vouchers", str(shop.user(q), "id"))) {
                if (Shop.isActive(voucher) && shop.discountOf(voucher, Shop.lines(order)) > 0) {
                    result.add(shop.voucherView(voucher));
                }
            }
            return result;
        });
        r.add("PUT", "orders/vouchers", q -> {
            JsonObject order = order(shop, q);
            String promo = null;
            if (q.get("promocode") != null) {
                for (JsonObject code : shop.rows("promocodes")) {
                    if (q.get("promocode").trim().equalsIgnoreCase(str(code, "promocode"))) {
                        promo = str(code, "id");
                    }
                }
                if (promo == null) {
                    throw new Router.ApiError(400, "1403", "The promo code " + q.get("promocode") + " does not exist.");
                }
            }
            JsonObject voucher = shop.row("vouchers", q.get("voucher"));
            if (q.get("voucher") != null && (voucher == null || !str(shop.user(q), "id").equals(str(voucher, "_user"))
                    || !Shop.isActive(voucher) || shop.discountOf(voucher, Shop.lines(order)) <= 0)) {
                throw new Router.ApiError(400, "1404", "This voucher cannot be used on this order.");
            }
            order.addProperty("_promo", promo);
            order.addProperty("_voucher", q.get("voucher"));
            return shop.orderView(order);
        });
        r.add("GET", "orders/payment/token", q -> Shop.json("client-token-" + str(order(shop, q), "ref")));
        r.add("POST", "orders/payment", q -> {
            JsonObject order = order(shop, q);
            q.require("payment_token");
            if (str(order, "_method") == null) {
                throw new Router.ApiError(400, "1405", "Choose how to receive your order first.");
            }
            checkAvailable(shop, order);
            if (!shop.paymentsApproved) {
                return obj("id", "tx" + shop.nextId(), "status", false, "ref", str(order, "ref"));
            }
            String userId = str(shop.user(q), "id");
            JsonObject view = shop.orderView(order);
            JsonArray items = new JsonArray();
            for (JsonObject line : Shop.lines(order)) {
                JsonObject article = shop.row("articles", str(line, "_article"));
                items.add(shop.purchaseItem(article, num(line, "amount"), shop.priceOf(shop.row("modelcolors", str(article, "_modelcolor"))), "Processing"));
            }
            String number = shop.nextId();
            JsonObject purchase = obj("ref", "P-" + number, "_user", userId, "date", Shop.today(), "_sale_type", "1",
                    "items", items, "shipping_costs", view.get("shipping_costs"), "discounts", view.get("discounts"),
                    "delivery", view.get("delivery"), "billing", view.get("billing"),
                    "billing_document", "FT-" + number, "return_documents", new JsonArray());
            shop.put("purchases", purchase);
            JsonObject voucher = shop.row("vouchers", str(order, "_voucher"));
            if (voucher != null) {
                voucher.addProperty("_used", true);
            }
            shop.cartLines("u" + userId).clear();
            shop.orders.remove(userId);
            return obj("id", "tx" + number, "status", true, "ref", "P-" + number);
        });

        // ---- Purchases ----

        r.add("GET", "users/me/purchases", q -> {
            List<JsonObject> purchases = shop.ownedBy("purchases", str(shop.user(q), "id"));
            purchases.sort(Comparator.comparing((JsonObject p) -> str(p, "date") + str(p, "ref")).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject purchase : page(purchases, q.intParam("start", 0), q.intParam("limit", 10))) {
                result.add(shop.purchaseView(purchase));
            }
            return result;
        });
        r.add("GET", "users/me/purchases/{purchase_id}", q -> {
            JsonObject purchase = shop.row("purchases", q.var("purchase_id"));
            if (purchase == null || !str(shop.user(q), "id").equals(str(purchase, "_user"))
                    || (q.get("sale_type") != null && !q.get("sale_type").equals(str(purchase, "_sale_type")))) {
                throw new Router.ApiError(404, "404", "The purchase " + q.var("purchase_id") + " does not exist.");
            }
            return shop.purchaseView(purchase);
        });
        r.add("GET", "users/me/purchases/document/{document_ref}", q -> {
            String ref = q.var("document_ref");
            for (JsonObject purchase : shop.ownedBy("purchases", str(shop.user(q), "id"))) {
                if (ref.equals(str(purchase, "billing_document")) || purchase.getAsJsonArray("return_documents").contains(Shop.json(ref))) {
                    return new Router.Raw("application/pdf", pdf("Document " + ref + " - purchase " + str(purchase, "ref")));
                }
            }
            throw new Router.ApiError(404, "404", "The document " + ref + " does not exist.");
        });
    }

    /**
     * Adds units of an article to a cart. Past the per-item limit it fails when {@code strict},
     * else it stops at the limit (a guest cart joining a member's cart).
     */
    static void addToCart(Shop shop, String owner, String articleId, int quantity, boolean strict) {
        shop.known("articles", articleId, "article");
        if (quantity < 1) {
            throw new Router.ApiError(400, "1002", "The quantity must be at least 1.");
        }
        List<JsonObject> lines = shop.cartLines(owner);
        JsonObject line = null;
        for (JsonObject existing : lines) {
            if (articleId.equals(str(existing, "_article"))) {
                line = existing;
            }
        }
        int max = (int) shop.rule("max_item_amount");
        int amount = (line == null ? 0 : line.get("amount").getAsInt()) + quantity;
        if (amount > max && strict) {
            throw new Router.ApiError(400, "1302", "You can have at most " + max + " units of an item in your bag.");
        }
        if (line == null) {
            line = obj("id", shop.nextId(), "_article", articleId);
            lines.add(line);
        }
        line.addProperty("amount", Math.min(amount, max));
    }

    /** The "articles" field: a JSON array of {article_id, quantity}. */
    private static List<JsonObject> articles(Router.Request q) {
        List<JsonObject> result = new ArrayList<>();
        try {
            for (JsonElement element : JsonParser.parseString(q.require("articles")).getAsJsonArray()) {
                JsonObject wanted = element.getAsJsonObject();
                if (str(wanted, "article_id") == null) {
                    throw new IllegalStateException();
                }
                result.add(wanted);
            }
        } catch (RuntimeException e) {
            if (e instanceof Router.ApiError) {
                throw e;
            }
            throw new Router.ApiError(400, "1002", "The field articles must be a list of {article_id, quantity}.");
        }
        return result;
    }

    private static JsonObject order(Shop shop, Router.Request q) {
        JsonObject order = shop.orders.get(str(shop.user(q), "id"));
        if (order == null) {
            throw new Router.ApiError(400, "1400", "There is no order in progress. Check out your bag first.");
        }
        return order;
    }

    private static void checkAvailable(Shop shop, JsonObject order) {
        List<String> missing = new ArrayList<>();
        for (JsonObject line : Shop.lines(order)) {
            JsonObject article = shop.row("articles", str(line, "_article"));
            if (shop.stockOf(article) < num(line, "amount")) {
                missing.add(str(shop.modelOf(shop.row("modelcolors", str(article, "_modelcolor"))), "name") + " " + str(article, "size"));
            }
        }
        if (!missing.isEmpty()) {
            throw new Router.ApiError(409, "1402", "Not in stock any more: " + String.join(", ", missing) + ".");
        }
    }

    /** A one-page PDF showing {@code text}. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 60 760 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
