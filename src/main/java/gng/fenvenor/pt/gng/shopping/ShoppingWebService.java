/*
 * Declares the server endpoints for the cart, delivery, billing, vouchers, payment and checkout
 * steps as a Retrofit interface, whose implementation ShoppingActivity gets from the shared
 * adapter via create. Every method returns a Call wrapping a BaseModel of the expected payload, so
 * callers choose whether to run it synchronously or enqueue it. Most requests send bundle, locale
 * and access_token, and many send scale and fields as well. @Query values go into the URL, while
 * @Field values go into a form-encoded body, which is why each method with @Field also carries
 * @FormUrlEncoded.
 */
package gng.fenvenor.pt.gng.shopping;

import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.database.PaymentResponse;
import gng.fenvenor.pt.gng.discover.stores.model.Store;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.shopping.checkout.model.OrderModel;
import gng.fenvenor.pt.gng.shopping.model.Cart;
import gng.fenvenor.pt.gng.shopping.model.CartArticle;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShoppingWebService {

    /**
     * A read only: every value, the access token included, goes in the query string.
     */
    @GET("carts")
    Call<BaseModel<Cart>> getCart(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale, @Query("access_token") String app_token, @Query("fields") String fields);

    @PUT("carts")
    @FormUrlEncoded
    Call<BaseModel<Cart>> updateCart(@Query("bundle") String bundle, @Query("scale") String resolution, @Query("locale") String locale, @Field("articles") String articles, @Field("fields") String fields, @Field("access_token") String app_token);

    /**
     * Sends no body; the cart to delete is identified only by the token and the query values.
     */
    @DELETE("carts")
    Call<BaseModel<Cart>> deleteCart(@Query("bundle") String bundle, @Query("scale") String resolution, @Query("locale") String locale, @Query("access_token") String access_token);

    /**
     * Takes no scale or fields, unlike the cart calls.
     */
    @GET("delivery_methods")
    Call<BaseModel<ArrayList<DeliveryMethod>>> deliveryMethods(@Query("bundle") String bundle, @Query("locale") String locale, @Query("access_token") String app_token);

    /**
     * Despite the name this is a GET of orders/review, so it reads the order and sends no body.
     */
    @GET("orders/review")
    Call<BaseModel<OrderModel>> updateOrder(@Query("bundle") String bundle, @Query("locale") String locale, @Query("fields") String fields, @Query("access_token") String app_token);

    /**
     * Every value, including bundle and locale, travels in the form body rather than the URL.
     */
    @FormUrlEncoded
    @POST("orders/myOrders/promocode")
    Call<BaseModel<OrderModel>> postPromoCode(@Field("bundle") String bundle,
                                              @Field("scale") String scale,
                                              @Field("locale") String locale,
                                              @Field("access_token") String access_token,
                                              @Field("order_token") String order_token,
                                              @Field("platform") String platform,
                                              @Field("promocode") String promocode,
                                              @Field("fields") String fields);


    /**
     * The brand id filters the store list on the server through the brand query value.
     */
    @GET("orders/stores")
    Call<BaseModel<List<Store>>> getStoresByBrandId(@Query("access_token") String app_token,
                                                    @Query("bundle") String bundle,
                                                    @Query("scale") String resolution,
                                                    @Query("locale") String locale,
                                                    @Query("brand") String brandId,
                                                    @Query("fields") String fields);


    /**
     * The only call here that sends no access_token.
     */
    @GET("countries")
    Call<BaseModel<List<CountryModel>>> getCountries(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale, @Query("fields") String fields);


    @GET("orders/vouchers")
    Call<BaseModel<ArrayList<VoucherModel>>> orderVouchers(@Query("scale") String pixelRatio,
                                                           @Query("locale") String locale,
                                                           @Query("bundle") String bundle,
                                                           @Query("access_token") String access_token,
                                                           @Query("fields") String fields);


    /**
     * The tax name, number, country and address are sent together in one form body.
     */
    @PUT("orders/billing")
    @FormUrlEncoded
    Call<BaseModel<OrderModel>> updateBilling(@Field("bundle") String bundle,
                                              @Field("platform") String platform,
                                              @Field("access_token") String app_token,
                                              @Field("fields") String fields,
                                              @Field("tax_name") String tax_name,
                                              @Field("tax_number") String tax_number,
                                              @Field("tax_country") String tax_country,
                                              @Field("address") String address);

    /**
     * Retrofit puts articleId in place of {id} in the path, URL-encoded.
     */
    @GET("modelcolors/{id}/articles/sizes")
    Call<BaseModel<List<CartArticle>>> getCartArticleSizes(@Path("id") String articleId, @Query("bundle") String bundle, @Query("locale") String locale, @Query("fields") String fields);


    /**
     * All selected vouchers travel in the single voucher string, next to the promocode.
     */
    @PUT("orders/vouchers")
    @FormUrlEncoded
    Call<BaseModel<OrderModel>> putVoucherIdsAndPromoCode(@Field("locale") String locale,
                                                          @Field("bundle") String bundle,
                                                          @Field("access_token") String access_token,
                                                          @Field("platform") String platform,
                                                          @Field("promocode") String promocode,
                                                          @Field("voucher") String voucherList,
                                                          @Field("fields") String fields);


    @PUT("orders/shipment")
    @FormUrlEncoded
    Call<BaseModel<OrderModel>> updateShipment(@Field("bundle") String bundle,
                                               @Field("platform") String platform,
                                               @Field("access_token") String app_token,
                                               @Field("fields") String fields,
                                               @Field("method") int method_id,
                                               @Field("address") String address,
                                               @Field("store") String storeId);

    /**
     * Only the payment token goes in the body; the other values, the access token included, go in
     * the URL.
     */
    @POST("orders/payment")
    @FormUrlEncoded
    Call<BaseModel<PaymentResponse>> validatePayment(@Query("bundle") String bundle,
                                                     @Query("scale") String resolution,
                                                     @Query("locale") String locale,
                                                     @Field("payment_token") String payment_token,
                                                     @Query("access_token") String app_token);

    /**
     * Fields and token go in the body, while bundle, scale and locale go in the URL.
     */
    @POST("carts/checkout")
    @FormUrlEncoded
    Call<BaseModel<OrderModel>> checkoutCart(@Query("bundle") String bundle,
                                             @Query("scale") String resolution,
                                             @Query("locale") String locale,
                                             @Field("fields") String fields,
                                             @Field("access_token") String app_token);


    /**
     * The payload is a bare string token rather than a model object.
     */
    @GET("orders/payment/token")
    Call<BaseModel<String>> getBraintreeClientToken(@Query("bundle") String bundle,
                                                    @Query("scale") String resolution,
                                                    @Query("locale") String locale,
                                                    @Query("access_token") String app_token);


}
