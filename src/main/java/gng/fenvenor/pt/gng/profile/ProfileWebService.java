/*
 * Retrofit declarations for the profile-area HTTP calls: user info and editing, purchases,
 * countries, notifications, wishlists and their models, cart additions and article sizes. Every
 * response is wrapped in BaseModel, and most calls send bundle, scale and locale as query
 * parameters. Where an access token is sent, it is a query parameter on the GET and DELETE calls
 * and a form field on the form-encoded POST and PUT calls. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it.
 */
package gng.fenvenor.pt.gng.profile;

import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.login.login.RecoverResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.model.Cart;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProfileWebService {

    /**
     * GET user info
     *
     * @return call with UserModel model
     */
    @GET("users/me")
    Call<BaseModel<UserModel>> getUserInfo(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("access_token") String loginToken,
            @Query("fields") String fields
    );

    /**
     * Paged listing: limit sets the page size and start the offset of the first purchase.
     */
    @GET("users/me/purchases")
    Call<BaseModel<List<PurchaseModel>>> getPurchases(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("access_token") String loginToken,
            @Query("limit") int limit,
            @Query("start") int start
    );

    /**
     * The purchase id goes in the path, and sale_type and fields go in the query with the token.
     */
    @GET("users/me/purchases/{purchase_id}")
    Call<BaseModel<PurchaseModel>> getPurchase(
            @Path("purchase_id") String purchaseId,
            @Query("sale_type") String sale_type,
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("fields") String fields,
            @Query("access_token") String loginToken
    );

    /**
     * Looks up by document reference; unlike the other purchase calls, it sends neither scale nor
     * fields.
     */
    @GET("users/me/purchases/document/{document_ref}")
    Call<BaseModel<PurchaseModel>> getPurchaseDocument(
            @Path("document_ref") String documentRef,
            @Query("bundle") String bundle,
            @Query("locale") String lang,
            @Query("access_token") String loginToken
    );

    /**
     * Get countries
     *
     * @return list of CountryModel
     */
    @GET("countries")
    Call<BaseModel<List<CountryModel>>> getCountries(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("fields") String fields
    );

    /**
     * GET user notifications
     *
     * @return call with Notification model
     */
    @GET("users/me/notifications")
    Call<BaseModel<List<Notification>>> getNotifications(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("access_token") String loginToken,
            @Query("fields") String fields
    );

    /**
     * GET user wishlist
     *
     * @return call with Wishlist model
     */
    @GET("users/me/wishlists")
    Call<BaseModel<ArrayList<Wishlist>>> getWishlists(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("access_token") String loginToken,
            @Query("fields") String fields
    );

    /**
     * GET wishlist models
     *
     * @return call with CollectionItem model
     */
    @GET("wishlists/{id}/modelcolors")
    Call<BaseModel<List<CollectionItem>>> getWishlistModels(
            @Path("id") String id,
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("access_token") String loginToken,
            @Query("fields") String fields,
            @Query("limit") int limit,
            @Query("start") int offset
    );

    /**
     * Both the wishlist id and the model id are path segments, with color sent as a query
     * parameter; the reply parses as a list of CollectionItem.
     */
    @DELETE("wishlists/{id}/modelcolors/{model_id}")
    Call<BaseModel<List<CollectionItem>>> removeModelFromWishlist(
            @Path("id") String wishlistId,
            @Path("model_id") String id,
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("color") String color,
            @Query("access_token") String loginToken
    );

    /**
     * Edit user Profile
     *
     * @return call with UserModel response
     */
    @FormUrlEncoded
    @PUT("users/me")
    Call<BaseModel<UserModel>> editProfile(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Field("access_token") String loginToken,
            @Field("username") String username,
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("gender") String gender,
            @Field("tax_number") String taxNumber,
            @Field("tax_name") String taxName,
            @Field("email") String email,
            @Field("birthday") String birthdayDate,
            @Field("prefix") String prefix,
            @Field("phone") String phone,
            @Field("postal_code") String postalCode,
            @Field("country") String country,
            @Field("profile_media") String profileMedia,
            @Field("fields") String fields,
            @Field("marketing_compliance") String onlyContactByPhoneAndEmail
    );

    /**
     * Send new wishlist to server
     *
     * @return call with Wishlist response
     */
    @FormUrlEncoded
    @POST("wishlists")
    Call<BaseModel<Wishlist>> createNewWishlist(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Field("title") String title,
            @Field("access_token") String loginToken
    );

    /**
     * Delete wishlist on server
     */
    @DELETE("wishlists/{id}")
    Call<BaseModel<Response>> deleteWishlist(
            @Path("id") String id,
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("access_token") String loginToken
    );

    /**
     * Send new wishlist title to server
     */
    @FormUrlEncoded
    @PUT("wishlists/{id}")
    Call<BaseModel<RecoverResponseModel>> editWishlistName(
            @Path("id") String id,
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Field("title") String title,
            @Field("access_token") String loginToken
    );

    /**
     * Articles are sent as one string form field, while fields goes in the query, not the body.
     */
    @FormUrlEncoded
    @POST("carts/articles")
    Call<BaseModel<Cart>> addItemsToCart(
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Field("articles") String articles,
            @Query("fields") String fields,
            @Field("access_token") String loginToken
    );

    /**
     * Fetches sizes for the model-colour id in the path; no access token is sent.
     */
    @GET("modelcolors/{id}/articles/sizes")
    Call<BaseModel<List<Article>>> getSizesForDefaultArticle(
            @Path("id") String id,
            @Query("bundle") String bundle,
            @Query("scale") String scale,
            @Query("locale") String lang,
            @Query("fields") String fields
    );
}
