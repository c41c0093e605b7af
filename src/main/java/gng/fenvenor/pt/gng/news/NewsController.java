/*
 * Loads the news list in pages through the activity's shared NewsWebService and pushes the results
 * to a NewsControllerInterface. loadNews fetches the first page and keeps it, so a refresh that
 * returns the same ids in the same order only calls showData instead of resetting the list.
 * loadNextNews fetches an explicit page and hands it on for appending, turning a failure into a
 * null page. Both calls ask for 10 items with cover, brand and color. newsListItemClick opens the
 * detail fragment through the activity, passing the item and its position.
 */
package gng.fenvenor.pt.gng.news;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseModel;
import gng.fenvenor.pt.gng.main.GNGCallback;
import gng.fenvenor.pt.gng.main.GNGResponseError;
import gng.fenvenor.pt.gng.utils.Utils;

import java.util.List;

import pt.fenvenor.utilsminimal.TPToolsUtils;

public class NewsController {

    private static final String TAG = "NewsController";

    private Activity mActivity;
    private NewsControllerInterface mCallback;
    private ActivityInterface mActivityCallback;

    /**
     * Last first page delivered to the UI; it is null until the first success and is what
     * areEquals compares against.
     */
    private List<NewsModel> news;

    public NewsController(Activity activity, ActivityInterface activityCallback, NewsControllerInterface callback) {
        mActivity = activity;
        mCallback = callback;
        mActivityCallback = activityCallback;
    }

    public void loadNews(){
        // The outer getService returns the WebService wrapper held by NewsActivity, and its inner
        // getService yields the NewsWebService created there.
        NewsWebService service = (NewsWebService) mActivityCallback.getService().getService();
        // The final null means no page number is sent, which distinguishes this first-page request
        // from loadNextNews.
        service.getNewsList("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "cover,brand,color", 10, null)
                .enqueue(new GNGCallback<BaseModel<List<NewsModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<NewsModel>> model) {
                        // A response can arrive after the activity has finished or when no
                        // callback is set; in that case it is dropped.
                        if(mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            // For example, an old list a,b,c and a new list a,b,c only shows the
                            // data again, while a new list d,a,b replaces the stored list and
                            // calls setNewsList.
                            if (!areEquals(news, model.getData())) {
                                news = model.getData();
                                mCallback.setNewsList(news);
                            } else {
                                mCallback.showData();
                                Log.d(TAG, "Attempt to refresh data will be ignored since the first page is the same we had previously.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        mCallback.processError(error.getMappedError());
                    }
                });
    }

    // Two lists are equal when they have the same size and the same news ids in the same order
    private boolean areEquals(List<NewsModel> oldList, List<NewsModel> newList) {
        // A null list on either side, or a difference in size, counts as a change, so the first
        // load always replaces the list. Each old item's position comes from indexOf.
        if (oldList != null && newList != null && oldList.size() == newList.size()) {
            for (NewsModel item : oldList) {
                if (!TextUtils.equals(item.getId(), newList.get(oldList.indexOf(item)).getId())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The caller supplies the page number; the result is not compared with or stored in the news
     * field.
     */
    public void loadNextNews(int page){
        NewsWebService service = (NewsWebService) mActivityCallback.getService().getService();
        service.getNewsList("gng.fenvenor.pt.gng", TPToolsUtils.getScale(mActivity), Utils.getLanguage(), "cover,brand,color", 10, page)
                .enqueue(new GNGCallback<BaseModel<List<NewsModel>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<NewsModel>> model) {
                        if(mActivity != null && !mActivity.isFinishing() && mCallback != null) {
                            // The page is forwarded unchanged; the UI appends it.
                            mCallback.setNextNewsList(model.getData());
                        }
                    }

                    @Override
                    public void onFailure(GNGResponseError error) {
                        // If an error occurred requesting next pages, simulate the response equal to 'endOfList'
                        // to break the infinite scroll and avoid a continuously attempt to load more.
                        mCallback.setNextNewsList(null);

                        Log.e(TAG, "An error happened loading a page's data. Let's say it is the last to avoid another request.");
                    }
                });
    }

    /**
     * The back stack entry added by openFragment lets Back return to the list; location travels as
     * EXTRA_NEWS_POSITION.
     */
    protected void newsListItemClick(NewsModel news, int location){
        if(mActivityCallback != null) {
            Bundle args = new Bundle();
            args.putParcelable(NewsDetailsUIFragment.EXTRA_NEWS, news);
            args.putInt(NewsDetailsUIFragment.EXTRA_NEWS_POSITION, location);

            mActivityCallback.openFragment(Globals.FRAGMENT.FRAGMENT_NEWS_DETAILS.ordinal(), true, args);
        }
    }

}
