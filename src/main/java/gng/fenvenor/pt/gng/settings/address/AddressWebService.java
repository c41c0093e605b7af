/*
 * Declares the Retrofit endpoints for the user's saved addresses and for the country lists used
 * when editing them. Each method returns a Call wrapping a BaseModel response and sends bundle and
 * locale as query parameters, and every method except orderAddresses also sends scale. Reads and
 * deletes pass access_token in the query, and the add and update calls keep it there too while the
 * address values go in a form-encoded body.
 */
package gng.fenvenor.pt.gng.settings.address;

import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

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

public interface AddressWebService {

    @GET("users/me/addresses")
    Call<BaseModel<List<AddressModel>>> getAddresses(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                     @Query("access_token") String accessToken, @Query("fields") String fields);

    /**
     * Reads from the orders path rather than users/me and is the only call here without a scale
     * parameter.
     */
    @GET("orders/addresses")
    Call<BaseModel<List<AddressModel>>> orderAddresses(@Query("bundle") String bundle,@Query("locale") String locale,
            @Query("access_token") String accessToken, @Query("fields") String fields);

    @GET("addresses/{id}")
    Call<BaseModel<AddressModel>> getAddress(@Path("id") String id, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                             @Query("access_token") String accessToken, @Query("fields") String fields);

    @GET("countries")
    Call<BaseModel<List<CountryModel>>> getCountries(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                     @Query("fields") String fields);

    /**
     * The boolean default flag is written into the form as "true" or "false", and String fields
     * passed as null are left out of the body; unlike updateAddress there is no fields query
     * parameter.
     */
    @FormUrlEncoded
    @POST("addresses")
    Call<BaseModel<AddressModel>> addAddress(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                             @Query("access_token") String accessToken, @Field("first_name") String firstName,
                                             @Field("last_name") String lastName, @Field("user") String userId, @Field("email") String email,
                                             @Field("prefix") String prefix, @Field("phone") String phone, @Field("type") String type,
                                             @Field("street") String street, @Field("postal_code") String postalCode, @Field("city") String city,
                                             @Field("region") String region, @Field("country") String countryCode,
                                             @Field("default") boolean defaultAddress);

    /**
     * Takes the same form values as addAddress plus the path id and a fields query parameter;
     * because null fields are omitted, only supplied values reach the server.
     */
    @FormUrlEncoded
    @PUT("addresses/{id}")
    Call<BaseModel<AddressModel>> updateAddress(@Path("id") String id, @Query("bundle") String bundle, @Query("scale") String scale,
                                                @Query("locale") String locale, @Query("access_token") String accessToken,@Query("fields") String fields,
                                                @Field("first_name") String firstName, @Field("last_name") String lastName,
                                                @Field("user") String userId, @Field("email") String email, @Field("prefix") String prefix,
                                                @Field("phone") String phone, @Field("type") String type, @Field("street") String street,
                                                @Field("postal_code") String postalCode, @Field("city") String city, @Field("region") String region,
                                                @Field("country") String countryCode, @Field("default") boolean defaultAddress);

    /**
     * No body is sent; the reply is still parsed as a BaseModel of AddressModel.
     */
    @DELETE("addresses/{id}")
    Call<BaseModel<AddressModel>> deleteAddress(@Path("id") String id, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                @Query("access_token") String accessToken);

    /**
     * Same parameters as getCountries but a separate path under countries; neither call sends an
     * access token.
     */
    @GET("countries/shoppable")
    Call<BaseModel<List<CountryModel>>> getShoppableCountries(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                              @Query("fields") String fields);
}
