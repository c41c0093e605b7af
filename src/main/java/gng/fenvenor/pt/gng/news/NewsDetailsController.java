/*
 * Fetches a single news item by id through the activity's shared NewsWebService, asking for cover,
 * brand and share data. It shows the loading state first; on success it calls setNews and then
 * showData, and on failure it passes the mapped error to processError. NewsDetailsUIFragment calls
 * it when opening and again when retrying from its error views.
 */
package gng.fenvenor.pt.gng.news;

import android.app.Activity;

import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import pt.fenvenor.utilsminimal.TPToolsUtils;

public class NewsDetailsController {

    private Activity mActivity;
    private NewsDetailsControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    public NewsDetailsController(Activity activity, ActivityInterface activityCallback, NewsDetailsControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityCallback;
    }

    protected void loadNews(String id){
        mCallback.showLoading();
        NewsWebService service = (NewsWebService) mActivityCallback.getService().getService();
        service.getNews(id, "gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "cover,brand,share").enqueue(new GNGCallback<BaseModel<NewsModel>>() {
            @Override
            public void onSuccess(BaseModel<NewsModel> model) {
                // Results that arrive after the activity has gone, or when there is no callback,
                // are ignored.
                if(mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                    // setNews runs before showData, so the content is filled in before it is
                    // shown.
                    mCallback.setNews(model.getData());
                    mCallback.showData();
                }
            }

            @Override
            public void onFailure(GNGResponseError error) {
                mCallback.processError(error.getMappedError());
            }
        });
    }

}
