/*
 * Declares the Retrofit endpoints for account creation, sign-in, terms acceptance, account
 * deletion, the country list and password recovery. LoginActivity creates an instance from the
 * shared adapter and wraps it for fragments. Each method returns a Call that must be executed or
 * enqueued, and every response body is wrapped in BaseModel. @Query values go into the URL, while
 * @Field values go into a form-encoded body, which Retrofit allows only on methods marked
 * @FormUrlEncoded.
 */
package gng.fenvenor.pt.gng.login;

import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.login.login.RecoverResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface LoginWebService {

    /**
     * Creates an account. bundle, scale and locale travel in the query string; the profile,
     * contact, tax and marketing values are form fields, sent as strings.
     */
    @POST("users")
    @FormUrlEncoded
    Call<BaseModel<UserModel>> signup(@Query("bundle") String bundle,
                       @Query("scale") String scale,
                       @Query("locale") String locale,
                       @Field("password") String password,
                       @Field("first_name") String firstName,
                       @Field("last_name")  String lastName,
                       @Field("gender") String gender,
                       @Field("tax_number") String taxNumber,
                       @Field("tax_name") String taxName,
                       @Field("email") String email,
                       @Field("birthday") String birthday,
                       @Field("prefix") String prefix,
                       @Field("phone") String phone,
                       @Field("postal_code") String postalCode,
                       @Field("country") String country,
                       @Field("platform") String platform,
                       @Field("marketing_compliance") String marketingCompliance);

    /**
     * A PUT where every value, including the access token, goes in the form body rather than the
     * query.
     */
    @PUT("users/me/privacy-policy-terms-compliance")
    @FormUrlEncoded
    Call<BaseModel<UserModel>> acceptTerms(@Field("bundle") String bundle,
                            @Field("scale") String scale,
                            @Field("locale") String locale,
                            @Field("access_token") String accessToken,
                            @Field("privacy_policy_terms_compliance") String privacyPolicyTermsCompliance);

    @HTTP(method = "DELETE", path = "users/me", hasBody = true)
    Call<BaseModel<Response>> deleteMeUser(@Query("bundle") String bundle,
                                      @Query("access_token") String accessToken);

    /**
     * The notificationRegisterId argument is sent as the "device_token" field, and the Facebook
     * token as "social_token". scale and locale go in the query string, the rest in the form body.
     */
    @POST("sessions/facebook")
    @FormUrlEncoded
    Call<BaseModel<LoginResponseModel>> loginFacebook(@Field("device_token") String notificationRegisterId,
                                  @Field("shop_token") String shopToken,
                                  @Field("social_token") String socialToken,
                                  @Query("scale") String scale,
                                  @Query("locale") String locale,
                                  @Field("platform") String platform,
                                  @Field("bundle") String bundle,
                                  @Field("fields") String fields);

    /**
     * Unlike the Facebook variant, locale is a form field here and no scale is sent.
     */
    @POST("sessions")
    @FormUrlEncoded
    Call<BaseModel<LoginResponseModel>> login(@Field("device_token") String notificationRegisterId,
                             @Field("locale") String locale,
                             @Field("shop_token") String shopToken,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("platform") String platform,
                             @Field("bundle") String bundle,
                             @Field("fields") String fields);

    /**
     * A GET, so every value is a query parameter; the result is the country list inside BaseModel.
     */
    @GET("countries")
    Call<BaseModel<List<CountryModel>>> getCountries(@Query("bundle") String bundle,
                                                     @Query("scale") String scale,
                                                     @Query("locale") String locale,
                                                     @Query("fields") String fields);

    /**
     * Only the email is a form field; bundle, scale and locale go in the query string.
     */
    @POST("users/recover-password")
    @FormUrlEncoded
    Call<BaseModel<RecoverResponseModel>> recover(@Query("bundle") String bundle,
                               @Query("scale") String scale,
                               @Query("locale") String locale,
                               @Field("email") String email);
}
