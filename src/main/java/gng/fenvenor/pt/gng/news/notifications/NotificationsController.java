/*
 * Fetches the signed-in user's notifications and reports the outcome to a
 * NotificationsControllerInterface. loadNotifications shows loading, sends an asynchronous
 * request, then passes the response data to setContent and showData on success, or the mapped
 * error to processError on failure.
 */
package gng.fenvenor.pt.gng.news.notifications;

import android.app.Activity;

import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.news.NewsWebService;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPToolsUtils;
import retrofit2.Call;

public class NotificationsController {

    private Activity mActivity;
    private NotificationsControllerInterface mCallback;
    private NotificationServiceProvider mNotificationProvider;

    public NotificationsController(Activity activity, NotificationServiceProvider notificationProvider,
            NotificationsControllerInterface notificationsInterface) {
        mActivity = activity;
        mCallback = notificationsInterface;
        mNotificationProvider = notificationProvider;
    }

    public void loadNotifications() {
        mCallback.showLoading();
        // The session stored under session_v2 supplies the access token; with no stored session
        // the token is null and Retrofit omits it from the request.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        // getService() is cast to NewsWebService, so the provider must return a WebService built
        // for that interface.
        Call<BaseModel<List<Notification>>> call = ((NewsWebService) mNotificationProvider.getNotificationService().getService()).getNotifications("gng.fenvenor.pt.gng",
                TPToolsUtils.getScale(mActivity), Utils.getLanguage(), session != null ? session.getAccess_token() : null , "cover,brand");
        call.enqueue(new GNGCallback<BaseModel<List<Notification>>>() {
            @Override
            public void onSuccess(BaseModel<List<Notification>> model) {
                // The response may arrive after the screen started finishing, so the view is
                // updated only while the activity is alive and a callback is set.
                if (mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    mCallback.setContent(model.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError gngError) {
                mCallback.processError(gngError.getMappedError());
            }
        });
    }
}
