/*
 * Declares the Retrofit HTTP API for the discover, session, cart and wishlist features. Each
 * method maps to one endpoint and returns an unexecuted Call whose body is parsed into a BaseModel
 * wrapping the typed payload. Most calls send the same bundle, scale and locale query values, and
 * many also send a fields selector. Nothing is sent until a caller executes or enqueues the
 * returned Call, and the interface itself holds no state.
 */
package gng.fenvenor.pt.gng.discover;

import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.collections.model.Collection;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.model.Season;
import gng.fenvenor.pt.gng.discover.collections.model.StockStore;
import gng.fenvenor.pt.gng.discover.collections.model.WishlistModel;
import gng.fenvenor.pt.gng.discover.collections.products.filter.model.CollectionFilterServerModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.discover.media.model.Medium;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface DiscoverWebService
{
    /**
     * Lists every brand; Retrofit leaves any null scale, locale, fields or bundle value out of the
     * query string.
     */
    @GET("brands")
    Call<BaseModel<List<BrandModel>>> getBrands(@Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields,@Query("bundle") String bundle);

    /**
     * Pages a brand's media. limit is a primitive int, so it is always sent, while start is an
     * Integer: with start null and limit 20 only limit=20 appears in the URL.
     */
    @GET("brands/{id}/media")
    Call<BaseModel<List<Medium>>> getMedias(@Path("id") String path,@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields, @Query("limit") int limit, @Query("start") Integer start);

    /**
     * The media id here is an int in the path, whereas the brand routes take a String id.
     */
    @GET("media/{id}")
    Call<BaseModel<Medium>> getMedia(@Path("id") int id, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields);

    @GET("brands/{id}/stores")
    Call<BaseModel<List<Store>>> getStoresByBrandId(@Path("id") String path,@Query("bundle") String bundle,@Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields);

    @GET("stores/{id}")
    Call<BaseModel<Store>> getStoreDetailsById(@Path("id") int id, @Query("bundle") String bundle,@Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields);

    /**
     * Lists a brand's categories, narrowed by gender and season. A null sales Integer omits the
     * parameter, while a value such as 1 adds sales=1.
     */
    @GET("brands/{brandId}/categories")
    Call<BaseModel<List<Collection>>> getBrandCollections(@Path("brandId") String pathBrand, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String language, @Query("gender") String gender, @Query("season") String season, @Query("sales") Integer sales);

    /**
     * Pages the products of one category. Each filters map entry becomes its own query parameter
     * next to the named ones, so a key that repeats one of them, such as gender, puts both values
     * in the URL. start and limit are primitive ints and are always sent.
     */
    @GET("categories/{id}/modelcolors")
    Call<BaseModel<List<CollectionItem>>> getCollectionModels( @Path("id") int id, @QueryMap Map<String,String> filters , @Query("bundle") String bundle, @Query("sales") Integer sales,  @Query("scale") String scale, @Query("locale") String locale, @Query("brand") String brand,  @Query("gender") String gender, @Query("season") String season, @Query("fields") String fields, @Query("start") int start, @Query("limit") int limit);

    /**
     * Same route as getLookBooksByBrandGender, but with no gender query, and the body is parsed as
     * LookBookModel rather than LookBook.
     */
    @GET("brands/{id}/lookbooks")
    Call<BaseModel<List<LookBookModel>>> getBrandLookBooks(@Path("id") String id, @Query("bundle") String bundle,  @Query("scale") String scale, @Query("locale") String locale);

    /**
     * Pages looks by max_id rather than by an offset. limit is always sent, and a null max_id is
     * left out of the URL.
     */
    @GET("lookbooks/{id}/looks")
    Call<BaseModel<List<Look>>> getLooksByLookBookIdPaginated(@Path("id") int id,  @Query("bundle") String bundle,@Query("scale") String scale, @Query("locale") String language,@Query("limit") int limit, @Query("max_id") Integer max_id);

    @GET("looks/{id}")
    Call<BaseModel<Look>> getLook(@Path("id") int id,  @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields);

    /**
     * The model id is a String path segment; the color query is dropped when null.
     */
    @GET("modelcolors/{id}")
    Call<BaseModel<CollectionItem>> getModel(@Path("id") String id, @Query("bundle") String bundle,  @Query("scale") String scale, @Query("locale") String language, @Query("color") String color, @Query("fields")String fields);

    @GET("modelcolors/{id}/colors")
    Call<BaseModel<List<Color>>> getColorsForModel(@Path("id") String path, @Query("bundle") String bundle,@Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields);

    /**
     * Unlike the other model calls, this one sends no scale parameter.
     */
    @GET("modelcolors/{id}/articles/sizes")
    Call<BaseModel<List<Article>>> getArticleSizes(@Path("id") String id, @Query("bundle") String bundle, @Query("locale") String language, @Query("fields") String fields);

    /**
     * Stock of one article, keyed by an int id, with bundle as its only query value.
     */
    @GET("articles/{id}/stock")
    Call<BaseModel<List<StockStore>>> getStock(@Path("id") int path, @Query("bundle") String bundle);

    @GET("modelcolors/{id}/related")
    Call<BaseModel<List<CollectionItem>>> getModelRelatedProducts(@Path("id") String id,@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String language, @Query("fields") String fields);

    /**
     * Sends no scale or fields, only bundle and locale.
     */
    @GET("brands/{id}/seasons")
    Call<BaseModel<List<Season>>> getBrandSeasons(@Path("id") String id,  @Query("bundle") String bundle, @Query("locale") String locale);

    /**
     * The genders route is declared twice: here its body is parsed into LookBookGenderModel, and
     * in getCollectionGendersByBrand into CollectionGenderModel.
     */
    @GET("brands/{id}/genders")
    Call<BaseModel<List<LookBookGenderModel>>> getGendersByBrand(@Path("id") String id, @Query("bundle") String bundle,  @Query("scale") String scale, @Query("locale") String locale);

    @GET("brands/{id}/lookbooks")
    Call<BaseModel<List<LookBook>>> getLookBooksByBrandGender(@Path("id") String id, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale, @Query("gender") String gender);

    @GET("brands/{id}/genders")
    Call<BaseModel<List<CollectionGenderModel>>> getCollectionGendersByBrand(@Path("id") String id, @Query("bundle") String bundle,@Query("scale") String scale,@Query("locale") String locale);

    /**
     * Takes the same sales, brand, season and gender scoping as getCollectionModels, so the
     * filters shown can describe the same product set.
     */
    @GET("categories/{id}/filters")
    Call<BaseModel<CollectionFilterServerModel>> getCollectionFilters(@Path("id") int id, @Query("sales") Integer sales,  @Query("scale") String scale, @Query("locale") String locale,   @Query("bundle") String bundle, @Query("brand") String brand,@Query("season") String season, @Query("gender") String gender);

    /**
     * Free-text product search with the text in q. limit is always sent, while a null start or
     * sales is omitted.
     */
    @GET("modelcolors/query")
    Call<BaseModel<List<CollectionItem>>> getQueryModels( @Query("sales") Integer sales,  @Query("limit") int limit, @Query("start") Integer start, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale, @Query("brand") String brand,  @Query("gender") String gender, @Query("season") String season, @Query("q") String query,@Query("fields") String fields);


    /**
     * A form-encoded PUT: the access token, device token, bundle and platform travel in the
     * request body, not the URL.
     */
    @PUT("sessions")
    @FormUrlEncoded
    Call<BaseModel<LoginResponseModel>> updatePushToken(@Field("access_token") String authAccessToken, @Field("device_token") String deviceToken, @Field("bundle") String bundle, @Field("platform") String platform);

    /**
     * Mixes placements: scale and locale go in the URL, while bundle, fields and platform go in
     * the form body.
     */
    @POST("sessions/anonymous")
    @FormUrlEncoded
    Call<BaseModel<LoginResponseModel>> anonymousLogin(@Query("scale") String scale, @Query("locale") String language,@Field("bundle") String bundle, @Field("fields") String fields, @Field("platform") String platform);

    /**
     * On this GET the access token is a query parameter, whereas the form-encoded calls put it in
     * the body.
     */
    @GET("carts")
    Call<BaseModel<Cart>> getCart(@Query("bundle") String bundle,@Query("scale") String scale, @Query("locale") String language, @Query("access_token") String authAccessToken, @Query("fields") String fields);

    /**
     * Every article is packed into the single articles form field as one string. The access token
     * is also a form field, while bundle, scale, locale and fields stay in the query.
     */
    @POST("carts/articles")
    @FormUrlEncoded
    Call<BaseModel<Cart>> addItemsToCart(
                                         @Query("bundle") String bundle,
                                         @Query("scale") String scale, @Query("locale") String language,
                                         @Field("articles") String articlesString, @Query("fields") String fields,
                                         @Field("access_token") String authAccessToken);

    /**
     * The wishlist title and the access token are sent as form fields.
     */
    @POST("wishlists")
    @FormUrlEncoded
    Call<BaseModel<Wishlist>> createNewWishlist(@Query("bundle") String bundle,
                                                @Query("scale") String scale, @Query("locale") String language,
                                                @Field("title") String wishlistName, @Field("access_token") String authAccessToken);

    @POST("wishlists/{wishlist_id}/modelcolors/{model_id}")
    @FormUrlEncoded
    Call<BaseModel<WishlistModel>> addModelToWishlist(@Path("wishlist_id") String wishlistId, @Path("model_id") String modelId,

                                                      @Query("bundle") String bundle,
                                                      @Query("scale") String scale, @Query("locale") String language,
                                                      @Query("color") String color,

                                                      @Field("access_token") String authAccessToken);

    /**
     * Lists the wishlists of the user identified by the access token sent in the query.
     */
    @GET("users/me/wishlists")
    Call<BaseModel<List<Wishlist>>> getMyWishlists(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String language, @Query("access_token") String authAccessToken, @Query("fields") String fields);

}
