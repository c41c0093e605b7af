/*
 * Declares the Retrofit endpoints for the news list, one news item and the signed-in user's
 * notifications. Each returns a Call the caller must enqueue or execute, and all send bundle,
 * scale, locale and fields as query parameters.
 */
package gng.fenvenor.pt.gng.news;

import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.main.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NewsWebService {

    /**
     * limit and start select a page; Retrofit leaves a null query value out of the URL.
     */
    @GET("highlights")
    Call<BaseModel<List<NewsModel>>> getNewsList(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                 @Query("fields") String fields, @Query("limit") Integer limit, @Query("start") Integer start);

    @GET("highlights/{id}")
    Call<BaseModel<NewsModel>> getNews(@Path("id") String newsId, @Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                       @Query("fields") String fields);

    @GET("users/me/notifications")
    Call<BaseModel<List<Notification>>> getNotifications(@Query("bundle") String bundle, @Query("scale") String scale, @Query("locale") String locale,
                                                         @Query("access_token") String accessToken, @Query("fields") String fields);

}
