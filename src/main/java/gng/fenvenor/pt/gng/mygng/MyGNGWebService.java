package gng.fenvenor.pt.gng.mygng;

import gng.fenvenor.pt.gng.database.UserVouchers;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.mygng.model.VoucherModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Manage MyGng WebService. Uses {@link retrofit2.Retrofit} to perform requests.
 */
public interface MyGNGWebService {


    /**
     * Performs request to a single MyGNG voucher resource.
     *
     * @param voucherId path param
     * @param bundle    response bundle format
     * @param scale     Device logic density
     * @param locale    Device locale
     * @param fields    custom fields to return from the resource
     * @param token     user token
     * @return a {@link Call} holding the requested voucher
     */
    @GET("vouchers/{id}")
    Call<BaseModel<VoucherModel>> getVoucherById(@Path("id") String voucherId,
                                                 @Query("bundle") String bundle,
                                                 @Query("scale") String scale,
                                                 @Query("locale") String locale,
                                                 @Query("fields") String fields,
                                                 @Query("access_token") String token);

    /**
     * Performs request to a MyGNG vouchers' resource, getting the vouchers from the user.
     *
     * @param bundle - response bundle format
     * @param scale  - Device logic density
     * @param locale - Device locale
     * @param token  - user token
     * @param fields - custom fields to return from the resource
     * @return a {@link Call} holding all vouchers from user
     */
    @GET("users/me/vouchers")
    Call<BaseModel<UserVouchers>> getVouchers(@Query("bundle") String bundle,
                                              @Query("scale") String scale,
                                              @Query("locale") String locale,
                                              @Query("access_token") String token,
                                              @Query("fields") String fields);
}
