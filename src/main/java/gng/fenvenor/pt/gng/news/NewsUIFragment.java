/*
 * Shows a paged news list inside a ViewFlipper, filled by a NewsController. onAttach caches the
 * host activity, onActivityCreated sets up the action bar and the list's scroll listener, and
 * onResume either asks the controller for the first page or reattaches the adapter kept from an
 * earlier view. The controller answers through setNewsList for the first page and setNextNewsList
 * for later pages, which the scroll listener requests. The flags loadingNextImages and
 * listFullLoaded stop the listener from asking again while a page is pending or once an empty page
 * has come back.
 */
package gng.fenvenor.pt.gng.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

import java.util.List;

public class NewsUIFragment extends BaseUIFragment implements NewsControllerInterface {


    private View emptyLayout;
    private ObservableListView mListView;

    private NewsController mController;
    /**
     * Scroll position saved in onPause and restored in setContent when the kept adapter is put on
     * a newly created list view.
     */
    private Parcelable mListViewState;
    /**
     * Survives view recreation; setContent treats null as "no first page yet" and starts a load
     * instead of reattaching.
     */
    private NewsListAdapter adapter;
    private AnimationAdapter animAdapter;
    private View.OnClickListener listener;
    /**
     * True from the moment a next page is requested until setNextNewsList answers; it is set
     * before the request so repeated scroll events during one fetch do nothing.
     */
    private boolean loadingNextImages;
    /**
     * Set when a next-page response is null or empty, ending paging; setNewsList clears it so a
     * fresh first page can page again.
     */
    private boolean listFullLoaded;

    private BaseActivity mActivity;
    private ActivityInterface mInter;


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }
    };

    private AdapterView.OnItemClickListener newsListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mController != null) {
                // The list holds the AnimationAdapter wrapper installed in setNewsList, so it is
                // unwrapped to reach NewsListAdapter and its typed item.
                NewsModel news = ((NewsListAdapter) ((AnimationAdapter) adapterView.getAdapter()).getDecoratedBaseAdapter()).getItem(i);
                mController.newsListItemClick(news, i);
            }
        }
    };

    private ObservableScrollViewCallbacks listCallbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int i, boolean b, boolean b1) {

        }

        @Override

        public void onDownMotionEvent() {

        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            // Hides the action bar when a gesture ends scrolling up and shows it when one ends
            // scrolling down; the isShowing checks skip calls that would change nothing.
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (scrollState == ScrollState.UP) {
                if (actionBar.isShowing()) {
                    mActivity.hideActionBar();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!actionBar.isShowing()) {
                    mActivity.showActionBar();
                }
            }
        }
    };


    /* Life Cycle */

    public static NewsUIFragment newInstance() {
        NewsUIFragment fragment = new NewsUIFragment();
        return fragment;
    }

    public NewsUIFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_news_ui, container, false);

        emptyLayout = mRootView.findViewById(R.id.no_news_placeholder);
        errorLayout = mRootView.findViewById(R.id.news_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.news_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.news_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.loadNews();
            }
        };

        errorLayout.setOnClickListener(listener);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be both a BaseActivity and an ActivityInterface, otherwise these casts
        // throw ClassCastException.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        // With the controller cleared, the next setContent builds a new one from the activity
        // attached at that time.
        mController = null;
    }

    @Override
    public void onPause() {
        // Saves the scroll position before the view may be destroyed, so returning to this screen
        // resumes at the same place.
        mListViewState = mListView.onSaveInstanceState();
        super.onPause();
    }

    /* Private Methods */

    private void initView() {

        mInter.setActionBarMenuResource(0);
        mActivity.addToolBarAnchor();
        mActivity.setActionBarTitle(getResources().getString(R.string.news));
        mActivity.setActionBarBack(false);
        mActivity.showActionBarShadow();
        mInter.setActionBarMenuResource(R.menu.news);

        SwipeRefreshLayout mSwipeRefresh = mRootView.findViewById(R.id.fragment_news_ui_swipe_refresh);

        mListView = mRootView.findViewById(R.id.fragment_news_ui_list);

        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setOnRefreshListener(refreshListener);
        mSwipeRefresh.setColorSchemeResources(R.color.gngPink);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Fires when the last or second-to-last row is visible: with 20 rows, first visible 10
            // and 9 visible, 10 + 9 = 19 >= 19 triggers a request; the totalItemCount check keeps
            // an empty list (0 + 0 >= -1) from triggering.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the list is scrolled near its end
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && totalItemCount != 0) {
                    if (listFullLoaded == false && loadingNextImages == false) {
                        Log.e("SCROLL", "LISTENER");
                        loadingNextImages = true;
                        getNextNews();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
        });
    }


    /**
     * Runs on every resume; the controller is created lazily because onDetach clears it.
     */
    private void setContent() {

        if (mController == null) {
            mController = new NewsController(mActivity, mInter, this);
        }

        // Without an adapter the loading view shows while the first page is fetched; otherwise the
        // kept data, listeners and saved position go onto the new list view with no network call.
        if (adapter == null) {
            showLoading();
            mController.loadNews();
        }else{
            mListView.setAdapter(animAdapter);
            mListView.setScrollViewCallbacks(listCallbacks);
            mListView.setOnItemClickListener(newsListItemClick);

            if (mListViewState != null) {
                mListView.onRestoreInstanceState(mListViewState);
            }
            showData();
        }
    }

    public void showEmptyData() {
        mRootView.setVisibility(View.VISIBLE);
        // Displays the flipper's child at index 4, while showData displays index 5, so both depend
        // on the child order in fragment_news_ui.
        mRootView.setDisplayedChild(4);
    }

    @Override
    public void showData() {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setDisplayedChild(5);
    }

    @Override
    public void setNewsList(List<NewsModel> list) {
        if (isDetached() || mActivity == null) {
            return;
        }

        listFullLoaded = false;

        if(list != null && !list.isEmpty()){

            // Each first page replaces both the adapter and its animation wrapper, so earlier
            // appended pages are dropped.
            adapter = new NewsListAdapter(mActivity, R.layout.news_list_item_row , list);
            animAdapter = new SwingBottomInAnimationAdapter(adapter);
            animAdapter.setAbsListView(mListView);

            mListView.setAdapter(animAdapter);

            mListView.setScrollViewCallbacks(listCallbacks);
            mListView.setOnItemClickListener(newsListItemClick);

            showData();
        }else{
            showEmptyData();
        }
    }

    @Override
    public void setNextNewsList(List<NewsModel> newsList) {
        if (isDetached() || mActivity == null) {
            return;
        }

        // Clearing the flag lets the scroll listener ask for another page; a null or empty page
        // marks the list complete.
        loadingNextImages = false;
        listFullLoaded = (newsList == null || newsList.isEmpty());

        if (newsList != null && !newsList.isEmpty()) {
            // adapter is set here because getNextNews only requests a page once the list has an
            // adapter, which setNewsList or setContent installs.
            adapter.appendItems(newsList);
        }

    }

    /* Private Methods */

    private void getNextNews() {

        final ListAdapter adapter = mListView.getAdapter();

        if (adapter == null) {
            return;
        }

        // Passes the row count reported by the installed wrapper adapter as the number of items
        // already loaded.
        mController.loadNextNews(adapter.getCount());
    }
}
