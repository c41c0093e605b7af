/*
 * Retrofit description of the status endpoint: a GET on the relative path status with bundle,
 * scale and locale query parameters, answered by a BaseModel wrapping a SimpleResponse.
 */
package gng.fenvenor.pt.gng.login.splash;

import gng.fenvenor.pt.gng.database.SimpleResponse;
import gng.fenvenor.pt.gng.main.BaseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 *
 * Web service used by the splash screen
 **/
public interface SplashService {

    @GET("status")
    Call<BaseModel<SimpleResponse>> status(@Query("bundle") String package_,
                                           @Query("scale") String scale,
                                           @Query("locale") String locale);

}
