/*
 * Declares the Retrofit endpoints for account settings: logout, password change, reading and
 * editing the user profile and tax data, listing countries, and two-step phone validation. Every
 * method takes bundle, scale and locale as query parameters and returns a Call whose body is
 * wrapped in BaseModel, so nothing is sent until a caller executes or enqueues that Call. Writes
 * are form-encoded and carry access_token as a form field, while reads put it in the query string;
 * getCountries sends no token at all.
 */
package gng.fenvenor.pt.gng.settings;

import gng.fenvenor.pt.gng.database.SimpleMessage;
import gng.fenvenor.pt.gng.database.UserModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;
import gng.fenvenor.pt.gng.settings.profile.EditProfileResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SettingsWebService {

    @HTTP(method = "DELETE", path = "sessions", hasBody = true)
    @FormUrlEncoded
    Call<BaseModel<LogoutResponseModel>> logout(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
            @Field("access_token") String accessToken);

    /**
     * Sends only the new password alongside the token; no current password is part of this
     * request.
     */
    @FormUrlEncoded
    @PUT("users/me/password")
    Call<BaseModel <UserModel>> changePassword(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                        @Field("access_token") String accessToken, @Field("password") String password);

    /**
     * As a GET with no form body, this call sends the access token in the query string alongside
     * the locale and fields parameters.
     */
    @GET("users/me")
    Call<BaseModel <UserModel>> getUser(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                      @Query("access_token") String accessToken, @Query("fields") String fields);

    @FormUrlEncoded
    @PUT("users/me")
    Call<BaseModel <UserModel>> editProfile(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                  @Field("access_token") String accessToken, @Field("first_name") String firstName,
                                                  @Field("last_name") String lastName, @Field("gender") String gender,
                                                  @Field("tax_number") String taxNumber, @Field("tax_name") String taxName,
                                                  @Field("email") String email, @Field("birthday") String birthday,
                                                  @Field("prefix") String prefix, @Field("phone") String phone,
                                                  @Field("postal_code") String postalCode, @Field("country") String countryCode,
                                                  @Field("profile_media") String profileMediaBase64, @Field("fields") String fields,
                                                  @Field("marketing_compliance") String marketingCompliance);

    /**
     * Uses the same PUT on users/me as editProfile but sends only the tax and billing values, and
     * maps the reply to EditProfileResponseModel instead of UserModel.
     */
    @FormUrlEncoded
    @PUT ("users/me")
    Call<BaseModel<EditProfileResponseModel>> editTaxInformation(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
            @Field("access_token") String accessToken, @Field("tax_number") String taxNumber, @Field("tax_name") String taxName,
            @Field("tax_country") String taxCountry, @Field("billing") String billing);

    /**
     * Builds exactly the same request as getUser; the two differ only in the fields value a caller
     * passes.
     */
    @GET("users/me")
    Call<BaseModel<UserModel>> getTaxInformation(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                                 @Query("access_token") String accessToken, @Query("fields") String fields);

    @GET("countries")
    Call<BaseModel<List<CountryModel>>> getCountries(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                     @Query("fields") String fields);

    /**
     * Phone validation spans two calls on the same path: this POST submits prefix and phone, and
     * validatePhone then PUTs a phone_token; both replies are parsed as SimpleMessage.
     */
    @FormUrlEncoded
    @POST("users/me/validate/phone")
    Call<BaseModel<SimpleMessage>> requestPhoneValidation(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                           @Field("prefix") String prefix, @Field("phone") String phone,
                                           @Field("access_token") String accessToken);

    /**
     * Carries no prefix or phone, only access_token and phone_token.
     */
    @FormUrlEncoded
    @PUT("users/me/validate/phone")
    Call<BaseModel<SimpleMessage>> validatePhone(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                           @Field("access_token") String accessToken, @Field("phone_token") String token);

}
