package gng.fenvenor.pt.gng.profile.history;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.PurchaseModel;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.WebService;
import gng.fenvenor.pt.gng.profile.ProfileActivity;
import gng.fenvenor.pt.gng.profile.ProfileFragment;
import gng.fenvenor.pt.gng.profile.ProfileWebService;

import java.util.List;

/**
 * Shows the purchase history as a paged list with pull-to-refresh and scroll-triggered loading of
 * further pages. `setContent` creates a `HistoryController` and requests offset 0. Scrolling near
 * the end requests the next page, using the adapter's count as the offset. The view callbacks then
 * build or extend a `HistoryListAdapter` wrapped in a swing-in animation adapter. `loadingOrders`
 * and `listFullLoaded` together stop duplicate or useless page requests. A tap on a row passes the
 * purchase to `ProfileActivity` and opens the detail fragment.
 */
public class HistoryFragment extends BaseUIFragment implements HistoryView, HistoryListAdapter.OnHistoryItemClickListener {

    public final static String TAG = "HistoryFragment";

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    private ProfileActivity mActivity;
    private ListView mList;
    private SwipeRefreshLayout mRefreshLayout;
    private HistoryController mController;

    /**
     * Becomes true once a page comes back empty; after that, scrolling no longer requests more.
     */
    private boolean listFullLoaded;
    /**
     * True while a page request is in flight, so repeated scroll events do not fire the same
     * request again.
     */
    private boolean loadingOrders;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ProfileActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generic_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupUI();
        setContent();
    }

    private void setupUI() {
        View v = getView();
        if (v == null) {
            return;
        }

        mRootView = (ViewFlipper) v.findViewById(R.id.flipper);
        errorLayout = v.findViewById(R.id.error);
        mList = (ListView) v.findViewById(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        mRefreshLayout.setColorSchemeResources(R.color.gngPink);
        mRefreshLayout.setOnRefreshListener(getOnRefreshListener());
        //set on scrollview to load the next page of orders
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the last visible row is at or past the second-to-last item; for
                // example, with 10 items, first visible 5 and 4 visible, 9 >= 9.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    // Detect keep going down on the list
                    if (totalItemCount != 0 && !listFullLoaded && !loadingOrders) {
                        //start to request a next page of purchases
                        Log.e(TAG, "Start to request a next page of purchases");
                        requestNextOrders();
                    }
                }
            }
        });

    }

    private void setContent() {
        showLoading();
        loadingOrders = true;

        WebService<ProfileWebService> service = new WebService(GNGApplication.restAdapter.create(ProfileWebService.class));
        Context context = getContext();

        mController = new HistoryController(context, service, this);
        mController.loadOrders(0);
    }

    private void requestNextOrders() {
        // Before the first page arrives there is no adapter, so there is no offset to continue
        // from.
        ListAdapter adapter = mList.getAdapter();
        if (adapter == null) {
            return;
        }

        loadingOrders = true;
        // The adapter count is the next offset; with 10 rows shown, the request starts at 10.
        mController.loadOrders(adapter.getCount());
    }

    private SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from offset 0, which makes `onReceivedPurchases` rebuild the
                // adapter instead of appending.
                mController.loadOrders(0);
            }
        };
    }

    @Override
    public void onHistoryItemClickListener(int position) {
        // The list holds the animation wrapper, so the `HistoryListAdapter` it decorates is
        // unwrapped to read the purchase.
        HistoryListAdapter adapter = ((HistoryListAdapter) ((SwingBottomInAnimationAdapter) mList.getAdapter()).getDecoratedBaseAdapter());
        PurchaseModel purchase = adapter.getItem(position);
        mActivity.onPurchaseClicked(purchase);

        Bundle bundle = new Bundle();
        bundle.putParcelable("purchase", purchase);
        mActivity.openFragment(Globals.FRAGMENT.FRAGMENT_HISTORY.ordinal(), true, bundle);
    }


    @Override
    public void onReceivedPurchases(List<PurchaseModel> orders, boolean clearList) {
        // Replies can arrive after the fragment has been detached, when its views are no longer
        // usable.
        if (!isAdded()) {
            return;
        }

        loadingOrders = false;
        listFullLoaded = orders == null || orders.isEmpty();
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(false);
        // An existing adapter is extended only for later pages; the first page or a refresh
        // replaces it with a new one.
        if (mList.getAdapter() != null && !clearList) {
            if (!listFullLoaded) {
                ((HistoryListAdapter)((SwingBottomInAnimationAdapter) mList.getAdapter()).getDecoratedBaseAdapter()).addPurchases(orders);
            }
        } else {
            HistoryListAdapter adapter = new HistoryListAdapter(getActivity(), orders, this);

            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
            animationAdapter.setAbsListView(mList);
            mList.setAdapter(animationAdapter);
        }

        showData();
    }

    @Override
    public void onNoPurchases() {
        // An empty first page shows the empty state; an empty later page just marks the list as
        // complete.
        if (mList.getAdapter() == null) {
            mRefreshLayout.setEnabled(false);
            showErrorData();
        } else {
            listFullLoaded = true;
        }
    }


    @Override
    public void onPurchasesFailure(BaseControllerInterface.ERROR errorType) {
        // Pull-to-refresh is turned off on failure, and `processError` decides what error is
        // shown.
        mRefreshLayout.setEnabled(false);
        processError(errorType);
    }

    @Override
    public void showData() {
        // Index 2 of the layout's flipper is the list content.
        mRootView.setDisplayedChild(2);
    }

    @Override
    public void showErrorNetwork() {
        // Network and login errors are shown by the parent `ProfileFragment`; when there is no
        // parent, nothing is shown.
        ProfileFragment parentFragment = (ProfileFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.showErrorNetwork();
        }
    }

    @Override
    public void showErrorLogin() {
        ProfileFragment parentFragment = (ProfileFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.showErrorLogin();
        }
    }
}
