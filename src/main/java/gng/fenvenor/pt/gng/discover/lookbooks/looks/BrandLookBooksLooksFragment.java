/*
 * Shows the looks of one lookbook in a six-column asymmetric grid, and loads more looks as the
 * user scrolls. Once the activity is created, setContent builds the controller and the grid and
 * requests the first page. Results arrive through setLooksInformation for the first page and
 * addNextLooksInformation for later ones, and each turns looks into sized LookItem tiles through
 * getLookItems. currentMinItemId is the paging cursor that these callbacks and the scroll listener
 * share, while loadingNextImages and listFullLoaded decide whether a request is made. When the
 * view is rebuilt and dataGridItems is still set, RefillList rebuilds the adapter and restores the
 * scroll position saved in onPause.
 */
package gng.fenvenor.pt.gng.discover.lookbooks.looks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksController;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksControllerInterface;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.widget.BrandLookBooksLookAdapter;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.widget.LookAdapter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class BrandLookBooksLooksFragment extends BaseUIFragment implements BrandLookBooksControllerInterface{

    public static final String LOOKBOOK_ID = "lookbookId";
    public static final String LOOKBOOK_NAME = "lookbookName";
    public static final String BRAND_NAME = "brandName";

    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private BrandLookBooksController mController = null;

    private LookAdapter adapter = null;
    private ImagesChunk chunk = null;

    private AsymmetricGridView listView;

    private int lookbookId;
    private String brandName;

    /**
     * Running position given to each LookItem; getLookItems advances it by each page's size, so
     * positions keep counting across pages.
     */
    private int currentOffset = 0;
    /**
     * Set by the scroll listener before a page request and cleared in addNextLooksInformation, so
     * scroll events do not repeat a request while one is pending.
     */
    private boolean loadingNextImages = false;
    /**
     * Set when a later page comes back empty and cleared by restartPaginationIndex; while set,
     * scrolling requests no more pages.
     */
    private boolean listFullLoaded = false;

    /**
     * Paging cursor passed to the controller for the next page, taken from the last look of each
     * page received.
     */
    private int currentMinItemId;

    private String lookbookName = "";

    /**
     * Tiles built from the first page; while this object lives they let a recreated view be
     * refilled without requesting looks again.
     */
    List<LookItem> dataGridItems = null;
    /**
     * First visible row, saved in onPause and reapplied by RefillList.
     */
    int listPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_lookbooks_looks, container, false);

        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = this.getArguments();

        if(args != null) {
            lookbookId = args.getInt(LOOKBOOK_ID, 0);
            lookbookName = args.getString(LOOKBOOK_NAME, "");
            brandName = args.getString(BRAND_NAME, "");
        }

        // Runs after the arguments are read, since the screen name is formatted from brandName and
        // lookbookName.
        AnalyticsHelper.getInstance(this.getActivity().getApplication()).sendScreenName(this.getString(R.string.analytics_view_discover_lookbooks_detail, brandName, lookbookName));

        // initView needs mActivity from onAttach, and setContent needs mRootView from
        // onCreateView.
        initView();

        setContent();
    }

    @Override
    public void onPause() {
        // Saved because the grid is rebuilt when the view returns; RefillList scrolls back to this
        // row.
        listPosition = listView.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (BaseActivity) activity;
        this.mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callbacks check mActivity, so results arriving after detach are dropped.
        this.mActivity = null;
    }

    private void initView(){
        // Set up default toolbar
        mActivity.removeToolBarAnchor();
        mActivity.setActionBarTitle("");
        mActivity.showActionBar();
        mActivity.setActionBarTitle(lookbookName);
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mActivity.setActionBarBack(true);
    }

    private void setContent() {
        mController = new BrandLookBooksController(mActivity, mInter, this);

        restartPaginationIndex();

        listView = mRootView.findViewById(R.id.looksListView);
        // Six columns match the spans from ImagesChunk, whose rows add up to 6 columns.
        listView.setRequestedColumnCount(6);
        listView.setRequestedHorizontalSpacing(Utils.dpToPx(mActivity.getApplicationContext(), 3));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible row is one short of the end or past it, so the next
                // page is requested just before the bottom is reached; the total-zero check keeps
                // an empty grid from triggering a load.
                if((firstVisibleItem + visibleItemCount >= totalItemCount -1) && totalItemCount != 0){
                    // End of the view
                    if(!listFullLoaded){
                        // Scroll events keep firing before the page arrives, and this flag keeps
                        // them from sending duplicate requests.
                        if (!loadingNextImages) {
                            Log.e("SCROLL", "LISTENER");
                            // Load more images
                            loadingNextImages = true;
                            getNextLooks();
                        }
                    }
                }
            }
        });

        chunk = new ImagesChunk();
        adapter = new BrandLookBooksLookAdapter(mActivity);

        // Null means no page has reached this fragment object, so the first page is requested;
        // otherwise the kept tiles are shown again without a new request.
        if(dataGridItems == null){
            mController.getLooksByLookBookId(lookbookId);
        }else{
            new RefillList().execute();
            showData();
        }
    }

    private void getNextLooks(){
        // Asks for the next page bounded by currentMinItemId, with LOOKS_LIMIT_PAGINATION as the
        // page size.
        mController.getLooksByLookBookIdPaginatedWithMaxId(lookbookId, Globals.LOOKS_LIMIT_PAGINATION, currentMinItemId);
    }

    private class RefillList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Takes the cursor from the lowest kept id, the last look received: pages come newest
            // first, and the grid places each page's looks out of that order.
            currentMinItemId = dataGridItems.get(0).getId();
            for (LookItem item : dataGridItems) {
                currentMinItemId = Math.min(currentMinItemId, item.getId());
            }

            // The adapter is built here off the UI thread; the grid adapter that wraps it is set
            // on the UI thread in onPostExecute.
            adapter = new BrandLookBooksLookAdapter(mActivity.getApplicationContext(), dataGridItems);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listView.setAdapter(getNewAdapter());
            listView.setOnItemClickListener(lookBooksClick);

            // Posted so the selection is applied after the grid has laid out the new adapter.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listPosition);
                    listView.clearFocus();
                }
            });
        }
    }

    @Override
    public void setContent(List<LookBookModel> lookbooks) {}

    @Override
    public void setRefreshEnable(boolean enable){}

    @Override
    public void setLookBooksByBrandGender(List<LookBook> lookbooks) {}

    @Override
    public void setLookDetails(Look look) {}

    @Override
    public void setGenders(List<LookBookGenderModel> genderModels) {}

    @Override
    public void addNextLooksInformation(List<Look> looks) {
        // Ignores results that arrive after the fragment was detached.
        if(!isDetached() && mActivity != null){
            loadingNextImages = false;
            if(looks != null && looks.size() > 0) {
                // The cursor comes from the page's last look as received, before getLookItems
                // marks and reorders looks into tiles.
                currentMinItemId = looks.get(looks.size()-1).getId();
                adapter.appendItems(getLookItems(looks));
            }else if(looks != null && looks.size() == 0){
                // An empty page ends paging. A null list changes nothing else, but
                // loadingNextImages is already cleared, so further scrolling can ask again.
                listFullLoaded = true;
            }
        }
    }

    /**
     * Picks the look for one tile: the first unmarked look whose feature equals the wanted level,
     * or else the unmarked look with the nearest feature, keeping the earliest on ties; the pick
     * is marked as used. For example, with wanted level 2 and unmarked features 4, 1, 3, none is
     * equal; 1 beats 4 and 3 only ties it, so the look with feature 1 is returned. An unmarked
     * look must remain, and getLookItems calls this once per look.
     */
    private Look getNextImageFromLooks(int feature, List<Look> looks){

        int secondBestOption = -1;

        for(int i = 0; i < looks.size(); i++){
            if(!looks.get(i).isAlreadyInAsymmetricGrid()) {
                if(secondBestOption == -1) secondBestOption = i;

                if (looks.get(i).getFeature() == feature) {
                    looks.get(i).setAlreadyInAsymmetricGrid(true);
                    return looks.get(i);
                } else {
                    if (Math.abs(looks.get(secondBestOption).getFeature() - feature) > Math.abs(looks.get(i).getFeature() - feature)){
                        secondBestOption = i;
                    }
                }
            }
        }

        looks.get(secondBestOption).setAlreadyInAsymmetricGrid(true);
        return looks.get(secondBestOption);
    }

    private List<LookItem> getLookItems(List<Look> looks){

        List<LookItem> items = new ArrayList<>();

        // A new random layout for this page, with one span per look.
        chunk = new ImagesChunk(looks.size());
        for(int i = 0; i < looks.size(); i++) {
            int colSpan = chunk.getNextImageSize();

            Look nextLook = getNextImageFromLooks(convertColSpanToFeatureLevel(colSpan), looks);

            // Each tile spans colSpan columns and 3 rows, and its position continues on from
            // earlier pages.
            items.add(new LookItem(colSpan, 3, currentOffset+i, nextLook.getId(), nextLook.getFeature(), nextLook.getCover().getMainColor(), nextLook.getCover().getThumb()));
        }

        currentOffset = currentOffset + looks.size();

        return items;
    }

    /**
     * Wider tiles map to higher feature levels: 2 gives 1, 3 gives 2, 4 gives 3, and any other
     * span, such as 6, gives 4.
     */
    private int convertColSpanToFeatureLevel(int colSpan){
        switch (colSpan){
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
        }

        return 4;
    }

    private AsymmetricGridViewAdapter<?> getNewAdapter() {
        return new AsymmetricGridViewAdapter<>(mActivity, listView, adapter);
    }

    @Override
    public void setLooksInformation(List<Look> looks) {
        if(!isDetached() && mActivity != null){
            if(looks != null && !looks.isEmpty()) {
                // The cursor is taken from the last look as received, before tile assignment
                // reorders the looks.
                currentMinItemId = looks.get(looks.size()-1).getId();

                dataGridItems = getLookItems(looks);
                adapter = new BrandLookBooksLookAdapter(mActivity.getApplicationContext(), dataGridItems);
                // The wrapper from getNewAdapter lets the grid place tiles by their column and row
                // spans.
                listView.setAdapter(getNewAdapter());
                listView.setOnItemClickListener(lookBooksClick);
            }
        }
    }

    public void restartPaginationIndex(){
        listFullLoaded = false;
    }

    private AdapterView.OnItemClickListener lookBooksClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the clicked tile in the inner adapter and opens the details fragment for
            // its look, passing the lookbook and brand names along.
            LookItem item = (((BrandLookBooksLookAdapter)adapter).getItem(position));

            Bundle b = new Bundle();
            b.putInt("lookId", item.getId());
            b.putString("lookbook_name", lookbookName);
            b.putString("brand_name", brandName);
            mInter.openFragment(Globals.FRAGMENT.FRAGMENT_LOOKBOOK_LOOK_DETAILS.ordinal(), true, b);
        }
    };
}
