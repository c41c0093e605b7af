/*
 * Profile tab that fetches the user's wishlists and shows them as a grid of tiles ending with a
 * create tile. After the activity is created, the views are looked up and a WishlistsController is
 * built with this fragment as its view, then asked to load. Its callbacks either fill the grid and
 * flip to the content child, or pass the error to processError. Tapping a wishlist opens the
 * wishlist screen through ProfileActivity. Creating a wishlist and showing network or login errors
 * are handed to the parent ProfileFragment when there is one.
 */
package gng.fenvenor.pt.gng.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.GNGApplication;
import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.main.BaseControllerInterface;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.main.WebService;

import java.util.List;

/**
 * Class controlling the wishlists list on the user profile
 */
public class WishlistsFragment extends BaseUIFragment implements WishlistsView, WishlistsAdapter.OnWishListItemListener {

    private ProfileActivity mActivity;
    private GridView mGrid;

    private WishlistsController mController;

    public static WishlistsFragment newInstance() {
        return new WishlistsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException unless the host activity is a ProfileActivity. mActivity is
        // later used to open screens and show toasts.
        mActivity = (ProfileActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_tab_wishlists, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupUI runs first so that mRootView and mGrid are assigned before any controller
        // callback shows data.
        setupUI();
        setContent();
    }

    private void setupUI() {
        View v = getView();

        if (v == null) {
            return;
        }

        // mRootView and errorLayout are inherited fields. The flipper becomes the root view, and
        // its displayed child decides what is on screen.
        mRootView = ((ViewFlipper) v.findViewById(R.id.flipper));

        errorLayout = v.findViewById(R.id.error);
        
        mGrid = (GridView) v.findViewById(R.id.wishlists_list);
        mGrid.setOnScrollListener(getGridScrollListener());
    }

    private void setContent() {
        // A new service and a new controller are made each time the activity is created, both
        // built from the application's shared REST adapter.
        ProfileWebService service = GNGApplication.restAdapter.create(ProfileWebService.class);
        WebService<ProfileWebService> mWebService = new WebService<ProfileWebService>(service);
        Context context = getContext();

        mController = new WishlistsController(context, mWebService, this);
        mController.loadWishlists();
    }
    
    private AbsListView.OnScrollListener getGridScrollListener() {
    	return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	
            	// The root view is enabled only while the grid sits at its very top, meaning the
            	// first item is visible and its top edge is not scrolled above the grid. Any other
            	// position disables it.
            	if(firstVisibleItem == 0
            		&& visibleItemCount > 0
            		&& absListView.getChildAt(0).getTop() >= 0){
            		setRefreshEnable(true);
            	}
            	else{
            		setRefreshEnable(false);
            	}
            }
        };
    }
    
    private void setRefreshEnable(boolean pEnable){
    	mRootView.setEnabled(pEnable);
    }

    @Override
    public void onWishlistItemClicked(Wishlist pWishlist) {
        if (pWishlist == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("WishlistModels:id", pWishlist.getId());
        bundle.putString("WishlistTitle", pWishlist.getTitle());
        bundle.putParcelable("Wishlist", pWishlist);
        mActivity.openFragment(Globals.FRAGMENT.FRAGMENT_WISHLIST.ordinal(), true, bundle);
    }

    @Override
    public void onCreateWishlist() {
        // The parent fragment's panel handles the create tile. Nothing happens if this fragment
        // has no parent.
        ProfileFragment fragment = (ProfileFragment) getParentFragment();
        if (fragment != null) {
            fragment.showPanel();
        }
    }
    @Override
    public void onReceivedWishlists(List<Wishlist> pWishlists) {
        // The load is asynchronous, so a result that arrives after the fragment has left its
        // activity is ignored.
        if (!isAdded()) {
            return;
        }

        // An empty result arrives here as null, which the adapter turns into a grid holding only
        // the create tile.
        WishlistsAdapter adapter = new WishlistsAdapter(getActivity(), R.layout.profile_wishlist_item, pWishlists, this);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(mGrid);
        // The grid is given the animation wrapper rather than the bare adapter, so the tiles use
        // its appearance animation.
        mGrid.setAdapter(swingBottomInAnimationAdapter);

        showData();
    }

    @Override
    public void onNoWishlists() {
        onReceivedWishlists(null);
    }

    @Override
    public void onWishlistsFailure(BaseControllerInterface.ERROR pError) {
        processError(pError);
    }

    @Override
    public void onWishlistCreated(Wishlist pWishlist) {
        if (pWishlist != null) {
            // A created wishlist triggers a full reload instead of being inserted locally. A null
            // one only shows the error toast.
            mController.loadWishlists();
            Toast.makeText(mActivity, R.string.wishlist_successfully_created, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, R.string.error_creating_wishlist, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showData() {
        // Flips to the flipper's child at index 1, whichever child was showing before.
        mRootView.setDisplayedChild(1);
    }

    @Override
    public void showErrorNetwork() {
        ProfileFragment fragment = (ProfileFragment) getParentFragment();
        if (fragment != null) {
        	fragment.showErrorNetwork();
        }
    }

    @Override
    public void showErrorLogin() {
        ProfileFragment fragment = (ProfileFragment) getParentFragment();
        if (fragment != null) {
        	fragment.showErrorLogin();
        }
    }
}
