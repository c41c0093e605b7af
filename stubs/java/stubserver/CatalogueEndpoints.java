// Stand-in for the shop's API server (test and local-run use only): brands, collections, products,
// search, stock, lookbooks, media, stores and wishlists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.AccountEndpoints.page;
import static stubserver.Shop.num;
import static stubserver.Shop.obj;
import static stubserver.Shop.str;

final class CatalogueEndpoints {

    private CatalogueEndpoints() {
    }

    static void register(Router r, Shop shop) {
        r.add("GET", "brands", q -> {
            JsonArray result = new JsonArray();
            for (JsonObject brand : shop.rows("brands")) {
                result.add(shop.brandView(str(brand, "id")));
            }
            return result;
        });
        r.add("GET", "brands/{id}/seasons", q -> {
            Set<String> used = new HashSet<>();
            for (JsonObject modelcolor : items(shop, brand(shop, q), null, null, null, null)) {
                used.add(str(shop.modelOf(modelcolor), "_season"));
            }
            return named(shop, "seasons", used);
        });
        r.add("GET", "brands/{id}/genders", q -> {
            String brandId = brand(shop, q);
            Set<String> used = new HashSet<>();
            for (JsonObject modelcolor : items(shop, brandId, null, null, null, null)) {
                used.add(str(shop.modelOf(modelcolor), "_gender"));
            }
            for (JsonObject lookbook : shop.rows("lookbooks")) {
                if (brandId.equals(str(lookbook, "_brand"))) {
                    used.add(str(lookbook, "gender"));
                }
            }
            return named(shop, "genders", used);
        });
        r.add("GET", "brands/{brandId}/categories", q -> {
            Set<String> used = new HashSet<>();
            for (JsonObject modelcolor : items(shop, brand(shop, q), q.get("gender"), q.get("season"), q.get("sales"), null)) {
                used.add(str(shop.modelOf(modelcolor), "_category"));
            }
            return named(shop, "categories", used);
        });
        r.add("GET", "categories/{id}/modelcolors", q -> {
            shop.need("categories", q.var("id"), "category");
            List<JsonObject> found = items(shop, q.get("brand"), q.get("gender"), q.get("season"), q.get("sales"), q.var("id"));
            String min = q.get("filters[min_price]");
            String max = q.get("filters[max_price]");
            Set<String> colors = new HashSet<>();
            for (int i = 0; q.get("filters[colors][" + i + "]") != null; i++) {
                colors.add(q.get("filters[colors][" + i + "]"));
            }
            found.removeIf(mc -> (min != null && shop.priceOf(mc) < Double.parseDouble(min))
                    || (max != null && shop.priceOf(mc) > Double.parseDouble(max))
                    || (!colors.isEmpty() && !colors.contains(str(mc, "_color"))));
            String order = q.get("filters[order]");
            if ("min_price".equals(order)) {
                found.sort(Comparator.comparingDouble(shop::priceOf));
            } else if ("max_price".equals(order)) {
                found.sort(Comparator.comparingDouble(shop::priceOf).reversed());
            } else if ("promo".equals(order)) {
                found.sort(Comparator.comparing(mc -> num(mc, "sale_price") <= 0));
            } else if ("new".equals(order)) {
                found.sort(Comparator.comparing((JsonObject mc) -> str(mc, "_added")).reversed());
            } else if (order != null) {
                throw new Router.ApiError(400, "1002", "Unknown order " + order + ".");
            }
            return itemList(shop, page(found, q.intParam("start", 0), q.intParam("limit", 10)));
        });
        r.add("GET", "categories/{id}/filters", q -> {
            shop.need("categories", q.var("id"), "category");
            List<JsonObject> found = items(shop, q.get("brand"), q.get("gender"), q.get("season"), q.get("sales"), q.var("id"));
            double min = -1;
            double max = -1;
            boolean onSale = false;
            Set<String> colorIds = new LinkedHashSet<>();
            for (JsonObject mc : found) {
                double price = shop.priceOf(mc);
                min = min < 0 ? price : Math.min(min, price);
                max = Math.max(max, price);
                onSale |= num(mc, "sale_price") > 0;
                colorIds.add(str(mc, "_color"));
            }
            JsonObject order = obj("min_price", "Lowest price", "max_price", "Highest price", "new", "Newest");
            if (onSale) {
                order.addProperty("promo", "On sale");
            }
            JsonArray colors = new JsonArray();
            for (JsonObject color : shop.rows("colors")) {
                if (colorIds.contains(str(color, "id"))) {
                    colors.add(color);
                }
            }
            return obj("order", order, "prices", obj("min", Math.floor(min), "max", Math.ceil(max)), "colors", colors);
        });
        r.add("GET", "modelcolors/query", q -> {
            String[] words = q.require("q").toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<JsonObject> found = items(shop, q.get("brand"), q.get("gender"), q.get("season"), q.get("sales"), null);
            found.removeIf(mc -> {
                String text = (str(shop.modelOf(mc), "name") + " " + str(shop.row("colors", str(mc, "_color")), "name")
                        + " " + str(mc, "ref")).toLowerCase(Locale.ROOT);
                for (String word : words) {
                    if (!text.contains(word)) {
                        return true;
                    }
                }
                return false;
            });
            return itemList(shop, page(found, q.intParam("start", 0), q.intParam("limit", 10)));
        });
        r.add("GET", "modelcolors/{id}", q -> shop.itemView(modelcolor(shop, q.var("id"), q.get("color"))));
        r.add("GET", "modelcolors/{id}/related", q -> {
            JsonObject modelcolor = modelcolor(shop, q.var("id"), null);
            JsonObject model = shop.modelOf(modelcolor);
            List<JsonObject> related = new ArrayList<>();
            for (JsonObject other : items(shop, shop.brandOf(modelcolor), null, null, null, str(model, "_category"))) {
                if (!str(other, "_model").equals(str(model, "id")) && related.size() < 6) {
                    related.add(other);
                }
            }
            return itemList(shop, related);
        });
        r.add("GET", "modelcolors/{id}/colors", q -> {
            JsonObject modelcolor = modelcolor(shop, q.var("id"), null);
            JsonArray result = new JsonArray();
            for (JsonObject sibling : shop.rows("modelcolors")) {
                if (str(sibling, "_model").equals(str(modelcolor, "_model"))) {
                    JsonObject color = shop.colorView(sibling);
                    color.add("model", shop.itemView(sibling));
                    result.add(color);
                }
            }
            return result;
        });
        r.add("GET", "modelcolors/{id}/articles/sizes", q -> {
            String id = modelcolor(shop, q.var("id"), null).get("id").getAsString();
            JsonArray result = new JsonArray();
            for (JsonObject article : shop.rows("articles")) {
                if (id.equals(str(article, "_modelcolor"))) {
                    result.add(shop.articleView(article, true));
                }
            }
            return result;
        });
        r.add("GET", "articles/{id}/stock", q -> {
            JsonObject article = shop.need("articles", q.var("id"), "article");
            JsonArray result = new JsonArray();
            for (String storeId : article.getAsJsonObject("_stock").keySet()) {
                JsonObject store = shop.row("stores", storeId);
                if (article.getAsJsonObject("_stock").get(storeId).getAsInt() > 0) {
                    result.add(obj("name", str(store, "name"), "location", str(store, "location"),
                            "latitude", num(store, "latitude"), "longitude", num(store, "longitude")));
                }
            }
            return result;
        });

        // ---- Lookbooks, media, stores ----

        r.add("GET", "brands/{id}/lookbooks", q -> {
            String brandId = brand(shop, q);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject lookbook : shop.rows("lookbooks")) {
                if (brandId.equals(str(lookbook, "_brand")) && (q.get("gender") == null || q.get("gender").equals(str(lookbook, "gender")))) {
                    found.add(lookbook);
                }
            }
            found.sort(Comparator.comparingDouble(lookbook -> num(lookbook, "position")));
            return Shop.array(found);
        });
        r.add("GET", "lookbooks/{id}/looks", q -> {
            shop.need("lookbooks", q.var("id"), "lookbook");
            int maxId = q.intParam("max_id", Integer.MAX_VALUE);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject look : shop.rows("looks")) {
                if (q.var("id").equals(str(look, "_lookbook")) && num(look, "id") < maxId) {
                    found.add(look);
                }
            }
            found.sort(Comparator.comparingDouble((JsonObject look) -> num(look, "id")).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject look : page(found, 0, q.intParam("limit", 10))) {
                result.add(lookView(shop, look));
            }
            return result;
        });
        r.add("GET", "looks/{id}", q -> lookView(shop, shop.need("looks", q.var("id"), "look")));
        r.add("GET", "brands/{id}/media", q -> {
            String brandId = brand(shop, q);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject medium : shop.rows("media")) {
                if (brandId.equals(str(medium, "_brand"))) {
                    found.add(medium);
                }
            }
            JsonArray result = new JsonArray();
            for (JsonObject medium : page(found, q.intParam("start", 0), q.intParam("limit", 10))) {
                result.add(mediumView(shop, medium));
            }
            return result;
        });
        r.add("GET", "media/{id}", q -> mediumView(shop, shop.need("media", q.var("id"), "medium")));
        r.add("GET", "brands/{id}/stores", q -> {
            String brandId = brand(shop, q);
            JsonArray result = new JsonArray();
            for (JsonObject store : shop.rows("stores")) {
                if (brandId.equals(str(store, "_brand"))) {
                    result.add(shop.storeView(store));
                }
            }
            return result;
        });
        r.add("GET", "stores/{id}", q -> shop.storeView(shop.need("stores", q.var("id"), "store")));

        // ---- Wishlists ----

        r.add("GET", "users/me/wishlists", q -> {
            JsonArray result = new JsonArray();
            for (JsonObject wishlist : shop.ownedBy("wishlists", str(shop.user(q), "id"))) {
                result.add(shop.wishlistView(wishlist));
            }
            return result;
        });
        r.add("POST", "wishlists", q -> {
            JsonObject wishlist = obj("id", shop.nextId(), "_user", str(shop.user(q), "id"), "title", q.require("title"),
                    "description", "", "_items", new JsonArray());
            shop.put("wishlists", wishlist);
            return shop.wishlistView(wishlist);
        });
        r.add("PUT", "wishlists/{id}", q -> {
            JsonObject wishlist = ownWishlist(shop, q, q.var("id"));
            wishlist.addProperty("title", q.require("title"));
            return obj("message", "The wishlist is now called " + str(wishlist, "title") + ".");
        });
        r.add("DELETE", "wishlists/{id}", q -> {
            ownWishlist(shop, q, q.var("id"));
            shop.remove("wishlists", q.var("id"));
            return null;
        });
        r.add("GET", "wishlists/{id}/modelcolors", q -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : ownWishlist(shop, q, q.var("id")).getAsJsonArray("_items")) {
                found.add(shop.row("modelcolors", id.getAsString()));
            }
            return itemList(shop, page(found, q.intParam("start", 0), q.intParam("limit", 10)));
        });
        r.add("POST", "wishlists/{wishlist_id}/modelcolors/{model_id}", q -> {
            JsonObject wishlist = ownWishlist(shop, q, q.var("wishlist_id"));
            JsonElement id = Shop.json(str(modelcolor(shop, q.var("model_id"), q.get("color")), "id"));
            if (!wishlist.getAsJsonArray("_items").contains(id)) {
                wishlist.getAsJsonArray("_items").add(id);
            }
            return new JsonObject();
        });
        r.add("DELETE", "wishlists/{id}/modelcolors/{model_id}", q -> {
            JsonObject wishlist = ownWishlist(shop, q, q.var("id"));
            JsonElement id = Shop.json(str(modelcolor(shop, q.var("model_id"), q.get("color")), "id"));
            if (!wishlist.getAsJsonArray("_items").remove(id)) {
                throw new Router.ApiError(404, "404", "This item is not in the wishlist.");
            }
            List<JsonObject> rest = new ArrayList<>();
            for (JsonElement item : wishlist.getAsJsonArray("_items")) {
                rest.add(shop.row("modelcolors", item.getAsString()));
            }
            return itemList(shop, rest);
        });
    }

    private static String brand(Shop shop, Router.Request q) {
        String id = q.var("id") != null ? q.var("id") : q.var("brandId");
        shop.need("brands", id, "brand");
        return id;
    }

    /** The modelcolors matching every filter given (null = any); sales=1 keeps those on sale. */
    static List<JsonObject> items(Shop shop, String brand, String gender, String season, String sales, String category) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject mc : shop.rows("modelcolors")) {
            JsonObject model = shop.modelOf(mc);
            if ((brand == null || brand.equals(shop.brandOf(mc)))
                    && (gender == null || gender.equals(str(model, "_gender")))
                    && (season == null || season.equals(str(model, "_season")))
                    && (!"1".equals(sales) || num(mc, "sale_price") > 0)
                    && (category == null || category.equals(str(model, "_category")))) {
                found.add(mc);
            }
        }
        return found;
    }

    /** The modelcolor {@code id}, or its sibling of the same model in {@code color} when given. */
    private static JsonObject modelcolor(Shop shop, String id, String color) {
        JsonObject modelcolor = shop.need("modelcolors", id, "product");
        if (color == null || color.equals(str(modelcolor, "_color"))) {
            return modelcolor;
        }
        for (JsonObject sibling : shop.rows("modelcolors")) {
            if (str(sibling, "_model").equals(str(modelcolor, "_model")) && color.equals(str(sibling, "_color"))) {
                return sibling;
            }
        }
        throw new Router.ApiError(404, "404", "The product " + id + " does not come in colour " + color + ".");
    }

    private static JsonObject ownWishlist(Shop shop, Router.Request q, String id) {
        JsonObject user = shop.user(q);
        JsonObject wishlist = shop.row("wishlists", id);
        if (wishlist == null || !str(user, "id").equals(str(wishlist, "_user"))) {
            throw new Router.ApiError(404, "404", "The wishlist " + id + " does not exist.");
        }
        return wishlist;
    }

    private static JsonArray itemList(Shop shop, List<JsonObject> modelcolors) {
        JsonArray result = new JsonArray();
        for (JsonObject modelcolor : modelcolors) {
            result.add(shop.itemView(modelcolor));
        }
        return result;
    }

    /** The {id, name} rows of {@code table} whose ids are in {@code ids}, in the table's order. */
    private static JsonArray named(Shop shop, String table, Set<String> ids) {
        JsonArray result = new JsonArray();
        for (JsonObject row : shop.rows(table)) {
            if (ids.contains(str(row, "id"))) {
                result.add(shop.named(table, str(row, "id")));
            }
        }
        return result;
    }

    private static JsonObject lookView(Shop shop, JsonObject look) {
        JsonObject view = look.deepCopy();
        JsonObject lookbook = shop.row("lookbooks", str(look, "_lookbook"));
        view.add("cover", shop.cover(str(look, "_cover")));
        view.add("share", shop.share(str(look, "name"), str(lookbook, "name"), str(shop.row("brands", str(lookbook, "_brand")), "name"),
                "looks/" + str(look, "id"), str(look, "_cover")));
        JsonArray models = new JsonArray();
        for (JsonElement id : look.getAsJsonArray("_models")) {
            models.add(shop.itemView(shop.row("modelcolors", id.getAsString())));
        }
        view.add("models", models);
        return view;
    }

    private static JsonObject mediumView(Shop shop, JsonObject medium) {
        JsonObject view = medium.deepCopy();
        JsonObject media = shop.cover(str(medium, "_cover"));
        // The mime id tells an image ("1") from a video ("2").
        media.add("mime", obj("id", medium.has("_mime") ? str(medium, "_mime") : "1"));
        // A video's image is its own video address; its thumb stays the still.
        if (medium.has("_video")) {
            media.addProperty("image", shop.root + "/video/" + str(medium, "_video"));
        }
        view.add("media", media);
        view.add("share", shop.share(str(medium, "name"), str(medium, "name"), str(shop.row("brands", str(medium, "_brand")), "name"),
                "media/" + str(medium, "id"), str(medium, "_cover")));
        return view;
    }
}
