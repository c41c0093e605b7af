/*
 * Shows the user's notifications in a ViewFlipper, loaded through a NotificationsController built
 * in onCreateView. onAttach runs first and caches the host as BaseActivity,
 * NotificationServiceProvider and ActivityInterface, which gives the controller its activity and
 * service provider. onCreateView wires refresh, retry, scroll and action-bar listeners and starts
 * a load, and the controller answers through setContent or processError. Each successful load
 * installs a new adapter, and pull-to-refresh is enabled only while the list sits at its top.
 */
package gng.fenvenor.pt.gng.news.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Notification;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

import java.util.List;

public class NotificationsUIFragment extends BaseUIFragment implements NotificationsControllerInterface {

    private SwipeRefreshLayout mSwipeFrefresh;
    private RelativeLayout emptyNotificationsPh;

    private ObservableListView mListView;

    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private NotificationServiceProvider mNotificationServiceProvider;

    private NotificationsController mController;

    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private AdapterView.OnItemClickListener notificationsListItemClick;
    private AbsListView.OnScrollListener listScrollListener;
    private ObservableScrollViewCallbacks listCallbacks;

    /* Life Cycle */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_notifications, container, false);
        mSwipeFrefresh = mRootView.findViewById(R.id.notifications_swipe_refresh);
        mListView = mRootView.findViewById(R.id.notifications_list);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);
        errorLayout = mRootView.findViewById(R.id.error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.error_network_layout);
        dataLayout = mRootView.findViewById(R.id.data_layout);
        emptyNotificationsPh = mRootView.findViewById(R.id.news_no_notifications_placeholder);

        // Tapping the empty placeholder reloads; the null check skips taps that arrive after
        // onDestroyView cleared the controller.
        emptyNotificationsPh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.loadNotifications();
                }
            }
        });

        // mActivity and mNotificationServiceProvider are already set here because onAttach
        // precedes onCreateView.
        mController = new NotificationsController(mActivity, mNotificationServiceProvider, this);

        mSwipeFrefresh.setColorSchemeResources(R.color.gngPink);

        // A pull triggers a full reload, and setContent stops the spinner afterwards; without a
        // controller the spinner is stopped at once so it does not keep spinning.
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mController != null) {
                    mController.loadNotifications();
                } else {
                    mSwipeFrefresh.setRefreshing(false);
                }
            }
        };
        mSwipeFrefresh.setOnRefreshListener(refreshListener);

        notificationsListItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };

        listScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Enables the swipe only at the very top: with the first row visible and its top at 0
            // the swipe is on, while the same row scrolled 30 pixels up has top -30 and turns it
            // off. The visibleItemCount check keeps getChildAt(0) from being read when no child is
            // visible.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh only while the list is scrolled to its very top
                if (firstVisibleItem == 0 && visibleItemCount > 0 && view.getChildAt(0).getTop() >= 0) {
                    mSwipeFrefresh.setEnabled(true);
                } else {
                    mSwipeFrefresh.setEnabled(false);
                }
            }
        };

        listCallbacks = new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // Hides the action bar when a gesture ends scrolling up and shows it when one ends
                // scrolling down, calling neither when it is already in that state.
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

        // Both error layouts retry the same load.
        View.OnClickListener errorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.loadNotifications();
            }
        };

        errorLayout.setOnClickListener(errorClickListener);
        errorNetworkLayout.setOnClickListener(errorClickListener);

        // The first load runs every time the view is created, so returning to this screen fetches
        // again.
        mController.loadNotifications();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // With the controller cleared, the null checks in the placeholder and refresh listeners
        // skip loading.
        mController = null;
        refreshListener = null;
        notificationsListItemClick = null;
        listScrollListener = null;
        listCallbacks = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement all three types, otherwise these casts throw ClassCastException;
        // the action bar gets its title, no menu and a back arrow here.
        mActivity = (BaseActivity) activity;
        mNotificationServiceProvider = (NotificationServiceProvider) activity;
        mInter = (ActivityInterface) activity;
        mActivity.setActionBarTitle(getString(R.string.profile_notifications_title));
        mInter.setActionBarMenuResource(0);
        mActivity.setActionBarBack(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mInter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title again each time the screen comes to the foreground.
        mActivity.setActionBarTitle(getString(R.string.profile_notifications_title));
    }

    @Override
    public void processError(BaseControllerInterface.ERROR errorType) {
        // After the base class shows the error, pull-to-refresh is turned off; only the list's
        // scroll listener turns it back on.
        super.processError(errorType);
        mSwipeFrefresh.setEnabled(false);
    }

    /* Callback */

    @Override
    public void setContent(List<Notification> data) {
        // A response arriving after the fragment lost its activity is ignored.
        if (isDetached() || mActivity == null) {
            return;
        }

        // Each load builds a fresh adapter and animation wrapper and reinstalls all list
        // listeners, replacing what the previous load showed.
        NotificationsListAdapter adapter = new NotificationsListAdapter(mActivity, R.layout.notifications_list_item_row, data);
        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(mListView);

        mListView.setAdapter(animAdapter);
        mListView.setScrollViewCallbacks(listCallbacks);
        mListView.setOnScrollListener(listScrollListener);
        mListView.setOnItemClickListener(notificationsListItemClick);

        if (data == null || data.isEmpty()) {
            // The placeholder is tapped to reload. It is hidden again after a later non-empty
            // load.
            emptyNotificationsPh.setVisibility(View.VISIBLE);
        } else {
            emptyNotificationsPh.setVisibility(View.GONE);
        }
        mSwipeFrefresh.setRefreshing(false); /* Stop refresh animation */
    }

}
