/*
 * Shows one wishlist's saved models in an animated, paged grid, with a bottom bar to delete,
 * rename or share the list, and a slide-up list for choosing a size (and, when present, a leg
 * size) before adding an article to the cart. onCreateView wires the views and creates the
 * WishlistController. onActivityCreated then reads the id, title and parcelable wishlist from the
 * arguments and asks the controller for the first page. The controller answers through the
 * WishlistControllerInterface callbacks implemented here. The size flow shares fields across
 * methods: setArticles fills sizes, a size click sets selectedSize and modelArticle, and
 * closePanel reads selectedSize, so a size panel must have been opened before closePanel runs.
 */
package gng.fenvenor.pt.gng.profile.wishlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Share;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.discover.DiscoverActivity;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.collections.products.ProductSizeItemAdapter;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Article;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.login.login.LoginResponseModel;
import gng.fenvenor.pt.gng.login.login.RecoverResponseModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;
import gng.fenvenor.pt.gng.utils.DebouncedOnClickListener;
import gng.fenvenor.pt.gng.utils.SizesComparator;
import gng.fenvenor.pt.gng.utils.Utils;
import gng.fenvenor.pt.gng.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import pt.fenvenor.utilsminimal.TPSettingsUtils;
import pt.fenvenor.utilsminimal.TPShareUtils;

/**
 * Receives the controller's results through the interface methods and turns user gestures in the
 * grid, bottom bar and size list into controller calls.
 */
public class WishlistUIFragment extends BaseUIFragment implements WishlistControllerInterface {

    /**
     * Argument keys read in onActivityCreated; the caller must supply all three in the fragment's
     * arguments.
     */
    public static final String EXTRA_ID = "WishlistModels:id";
    public final static String WISHLIST_TITLE_KEY = "WishlistTitle";
    public final static String EXTRA_WISHLIST = "Wishlist";


    private GridView mGridView;
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private LinearLayout bottomBar;
    private String wishlistID;
    private String wishlistTitle = null;
    /**
     * Edit mode flag toggled by showOptions; while it is true, remove icons are shown and
     * quick-buy clicks are ignored.
     */
    private boolean showingOptions = false;
    /**
     * Set when a removal is requested and cleared when its slide-out animation finishes.
     */
    private boolean isRemovingProduct = false;
    /**
     * Becomes true once a next-page response comes back null or empty, which stops the scroll
     * listener from requesting more pages.
     */
    private boolean listFullLoaded = false;
    /**
     * Set when a page request starts and cleared when its result arrives, so repeated onScroll
     * calls near the end send only one request at a time.
     */
    private boolean loadingNextImages = false;

    private WishlistGridAdapter adapter;

    /**
     * Orders size labels for display; the TreeMap keys alone would be in plain string order.
     */
    private SizesComparator<String> mComparator = new SizesComparator<>();

    /**
     * True from the moment a size panel starts opening until closePanel runs; read through
     * isListPanelOpen.
     */
    private boolean isListOpen = false;
    /**
     * Set by setArticles and cleared by closePanel; a size pick adds to the cart only while it is
     * true.
     */
    private boolean isPendingToAddToCart = false;
    /**
     * Read and cleared in closePanel, where together with a picked size it decides whether the
     * loading overlay is shown.
     */
    private boolean isPendingToStock = false;

    /**
     * Articles grouped by color. The map is created once with the fragment and calculateColors
     * only adds to it.
     */
    private HashMap<Color,ArrayList<Article>> colors = new HashMap<>();
    /**
     * Articles grouped by size label, rebuilt from scratch by calculateSizes on each setArticles
     * call.
     */
    private TreeMap<String,ArrayList<Article>> sizes;
    /**
     * Leg size to articles, holding only articles of the currently selected size; rebuilt by
     * calculateLegSizes.
     */
    private TreeMap<String,ArrayList<Article>> legSizes;
    /**
     * Articles from the last setArticles call; the size click handlers read them to decide whether
     * a leg-size step follows.
     */
    private List<Article> mArticles;

    /**
     * Models backing the grid; positions passed to removeProductFromWishlist and
     * openProductDetails index into this list.
     */
    private ArrayList<CollectionItem> products;

    //BOTTOM SHEET
    private ListView bottomList;
    /**
     * First article of the chosen size, used for the cart when no leg-size step follows.
     */
    private Article modelArticle;
    /**
     * If set, it is detached from bottomList each time the size panel opens.
     */
    private View askButtonHeaderTemplate;
    /**
     * Holds the picked size label, or "-" once the size panel has finished opening and nothing has
     * been picked yet; closePanel relies on that marker.
     */
    private String selectedSize;
    private String selectedLegSize;

    private TextView editNameConfirm;
    private EditText editNameValue;
    private RelativeLayout editNamePanel;
    private RelativeLayout emptyWishlistPh;
    private Wishlist wishlist;


    private WishlistController mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to ViewFlipper, so the layout's top element must be one.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_wishlist, container, false);

        mGridView = (GridView) mRootView.findViewById(R.id.wishlist_list);
        bottomBar = (LinearLayout) mRootView.findViewById(R.id.wishlist_bottom_bar);
        RelativeLayout delete = (RelativeLayout) mRootView.findViewById(R.id.wl_delete_button_click);
        RelativeLayout edit = (RelativeLayout) mRootView.findViewById(R.id.wl_edit_button_click);
        RelativeLayout share = (RelativeLayout) mRootView.findViewById(R.id.wl_share_button_click);
        editNameConfirm = (TextView)mRootView.findViewById(R.id.change_title_send);
        editNameValue = (EditText)mRootView.findViewById(R.id.change_title_name);
        editNamePanel = (RelativeLayout) mRootView.findViewById(R.id.change_name_panel);
        ImageView closeEditWishlist = (ImageView) mRootView.findViewById(R.id.close_change_name_panel);
        // The close icon only hides the rename panel; no name change is sent.
        closeEditWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditNamePanel();
            }
        });
        //BOTTOM SHEET
        bottomList = (ListView) mRootView.findViewById(R.id.detailsListView);
        emptyWishlistPh = (RelativeLayout) mRootView.findViewById(R.id.profile_wishlist_no_products_placeholder);
        // Deletion goes through a confirmation dialog; only the positive button logs the analytics
        // event and asks the controller to delete the list, while cancel just dismisses.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setMessage(R.string.wishlist_remove_text)
                        .setTitle(R.string.wishlist_remove_title);

                dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsHelper.getInstance(getActivity().getApplication())
                                .sendEvent(getString(R.string.analytics_event_category_wishlist),
                                        getString(R.string.analytics_event_action_wishlist),
                                        getString(R.string.analytics_event_label_delete));
                        mController.deleteWishlist(wishlistID);
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditNamePanel();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // wishlist is set from the arguments in onActivityCreated, so it is present by the
                // time the bar can be tapped. Share content supplied with the wishlist wins;
                // without it a subject is built from the wishlist title.
                Share share = wishlist.getShare();

                if (share != null) {
                    TPShareUtils.shareNative(mActivity, getString(R.string.share), share.getTitle(), share.getShareContent());
                } else {
                    TPShareUtils.shareNative(mActivity, getString(R.string.share), getString(R.string.share_wishlist_subject, wishlist.getTitle()), getString(R.string.share_wishlist_body));
                }
            }
        });

        // Pressing Done on the keyboard submits the name exactly like the confirm button, after
        // hiding the keyboard.
        editNameValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The DONE case falls through into default, where it simply breaks.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus(): null);
                        mController.changeWishlistName(wishlistID, editNameValue.getText().toString());
                    default:
                        break;
                }
                // Returning false leaves the keyboard's default Done handling in place.
                return false;
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the second-to-last item. Example: first
                // visible 10, 8 visible, 19 total gives 18 >= 18, so a page is requested.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1) {
                    // onScroll also fires while the grid is still empty; a zero count is skipped
                    // so no page is requested before the first page arrives.
                    if(totalItemCount!=0){
                        if(!listFullLoaded && !loadingNextImages){
                            loadingNextImages = true;
                            getModelsNextPage();
                        }
                    }
                }
            }
        });

        /*
      Controller Initializer
     */
        mController = new WishlistController(mActivity, mInter, this);

        return mRootView;
    }

    @Override
    public void removeProductFromWishlist(int position) {
        // The flag is raised before the checks below, even when the checks then skip the request.
        isRemovingProduct = true;
        // Only products with a color whose id is not -1 can be removed. The position is passed
        // along so the controller can call back removeItemFromAdapter with it.
        if(products.get(position)!=null && products.get(position).getColor()!=null && products.get(position).getColor().getId()!=-1) {
            int colorId = products.get(position).getColor().getId();
            AnalyticsHelper.getInstance(getActivity().getApplication())
                    .sendEvent(getString(R.string.analytics_event_category_wishlist),
                            getString(R.string.analytics_event_action_wishlist),
                            getString(R.string.analytics_event_label_delete_model));
            mController.removeModelGridClick(wishlistID, products.get(position).getId(), String.valueOf(colorId), position);
        }
    }

    @Override
    public void openProductDetails(int position) {
        // Uses the same color check as removal, then opens DiscoverActivity with the model id and
        // the color id as a string.
        if(products.get(position)!=null && products.get(position).getColor()!=null && products.get(position).getColor().getId()!=-1){
            int colorId = products.get(position).getColor().getId();
            Intent intent = new Intent(mActivity, DiscoverActivity.class);
            intent.putExtra("modelId", products.get(position).getId());
            intent.putExtra("colorId", String.valueOf(colorId));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the controller makes getModelsNextPage skip page requests while the view is
        // gone.
        mController = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment requires arguments; after reading id, title and wishlist, the first page is
        // requested through the controller built in onCreateView, which Android runs before this
        // method.
        Bundle arguments = getArguments();
        wishlistID = arguments.getString(EXTRA_ID);
        wishlistTitle = arguments.getString(WISHLIST_TITLE_KEY);
        wishlist = arguments.getParcelable(EXTRA_WISHLIST);
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        /*
          Controller Interaction
         */
        mController.loadWishlistModels(wishlistID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be both a BaseActivity and an ActivityInterface, or these casts
        // throw.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
        // On first attach the title is still null because it is only read from the arguments
        // later, so the title is set again in setWishlistModels.
        if (wishlistTitle != null)
            mInter.setTitle(wishlistTitle);
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mInter.setActionBarMenuResource(R.menu.wishlist_options);
        mActivity.addToolBarAnchor();
        mActivity.setActionBarBack(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so controller callbacks that arrive after detach return early in
        // setWishlistModels and setWishlistModelsNextPage.
        mActivity = null;
        mInter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The black menu color is reapplied on every resume, as well as in onAttach and
        // onActivityCreated.
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }

    @Override
    public void setWishlistModels(List<CollectionItem> wishList) {
        // Results that arrive after the fragment has left its activity are dropped.
        if (isDetached() || mActivity == null) {
            return;
        }

        // The controller must deliver an ArrayList, or this cast throws.
        products = (ArrayList<CollectionItem>) wishList;

        /*
         LIST ADAPTER
        */

        adapter = new WishlistGridAdapter(mActivity,
                R.layout.wishlist_grid_item_row,
                products,
                mController,
                getQuickBuyOnClickListener());
        // The swing-in wrapper needs the grid reference before it becomes the grid's adapter.
        AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(mGridView);
        mGridView.setAdapter(animAdapter);

        mInter.setTitle(wishlistTitle);

        // The empty placeholder is only ever shown here, never hidden.
        if(wishList == null || wishList.isEmpty())
            emptyWishlistPh.setVisibility(View.VISIBLE);

        showData();
    }

    @Override
    public void setWishlistModelsNextPage(List<CollectionItem> wishList) {
        if (isDetached() || mActivity == null) {
            return;
        }
        // A null or empty page marks the list as fully loaded; a non-empty one is appended to the
        // existing adapter.
        loadingNextImages = false;
        listFullLoaded = wishList == null ||
                wishList.isEmpty();
        if(wishList!=null && !wishList.isEmpty()){
            adapter.appendItems(wishList);
        }
    }

    @Override
    public void removeItemFromAdapter(final int position) {
        // Slides the removed cell out, then removes the item and bounces in whatever cell now
        // occupies that slot. Adapter position becomes a child index by subtracting the first
        // visible position: position 12 with 9 first visible uses child 3.
        Techniques animator = Techniques.SlideOutLeft;
        YoYo.with(animator)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        adapter.remove(adapter.getItem(position));
                        adapter.notifyDataSetChanged();
                        isRemovingProduct = false;

                        Techniques animator = Techniques.BounceInRight;
                        YoYo.with(animator)
                                .duration(500)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(mGridView.getChildAt(position - mGridView.getFirstVisiblePosition()));

                        // After the last item goes, the empty placeholder is shown.
                        if(adapter.isEmpty()){
                            emptyWishlistPh.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(mGridView.getChildAt(position - mGridView.getFirstVisiblePosition()));
    }

    @Override
    public void goBack() {
        // Switches back to the data view before leaving the screen.
        showData();
        mActivity.onBackPressed();
    }

    private void getModelsNextPage() {
        if(mController!=null && mGridView!=null){
            // The item count already in the grid is passed as nextPage, e.g. 20 loaded items
            // request from 20. getAdapter returns the animation wrapper, which reports the wrapped
            // adapter's count.
            int nextPage = mGridView.getAdapter().getCount();
            mController.loadWishlistModelsNextPage(wishlistID, nextPage);
        }
    }

    /**
     * Toggles edit mode: shows or hides the remove icons, swaps the action bar menu and slides the
     * bottom bar in or out. Returns early until the first page has built the adapter.
     */
    public void showOptions() {
        if (adapter == null) {
            return;
        }
        try {
            if (!showingOptions) {
                showingOptions = true;
                adapter.showAllRemoveIcons();
                mInter.setActionBarMenuResource(R.menu.wishlist_options_selected);
                // The bar is made visible before sliding in, and only hidden after the slide-out
                // ends, so both animations are seen.
                bottomBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInUp)
                        .duration(400)
                        .playOn(bottomBar);
            } else {
                showingOptions = false;
                adapter.hideAllRemoveIcons();
                mInter.setActionBarMenuResource(R.menu.wishlist_options);
                YoYo.with(Techniques.SlideOutDown)
                        .duration(400).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomBar.setVisibility(View.GONE);
                    }
                })
                        .playOn(bottomBar);
            }
        } finally {
            // Runs in both branches so the grid redraws with the new remove-icon state.
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Shows the rename panel and attaches the confirm listener, which closeEditNamePanel removes
     * again, so confirm only acts while the panel is open.
     */
    private void openEditNamePanel(){
        editNamePanel.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(500)
                .interpolate(new DecelerateInterpolator())
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AnalyticsHelper.getInstance(getActivity().getApplication()).
                                sendScreenName(getString(R.string.analytics_view_profile_edit_wishlists));
                    }
                })
                .playOn(editNamePanel);


        // The debounced listener keeps a quick double tap from sending two rename requests.
        editNameConfirm.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Utils.hideKeyboard(getContext(), getView() != null ? getView().findFocus(): null);
                AnalyticsHelper.getInstance(getActivity().getApplication())
                        .sendEvent(getString(R.string.analytics_event_category_wishlist),
                                getString(R.string.analytics_event_action_wishlist),
                                getString(R.string.analytics_event_label_edit));
                mController.changeWishlistName(wishlistID, editNameValue.getText().toString());
            }
        });
    }

    /**
     * Clears the listener and the typed text and hides the panel at once; the slide-out then runs
     * on the hidden panel and sets GONE again when it ends.
     */
    private void closeEditNamePanel() {
        editNameConfirm.setOnClickListener(null);
        editNameValue.setText("");
        editNamePanel.setVisibility(View.GONE);
        YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        editNamePanel.setVisibility(View.GONE);
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(editNamePanel);
    }

    @Override
    public void editNameSuccessResponse(RecoverResponseModel response) {
        // The new title is read from the input before closeEditNamePanel clears it; reversing
        // these steps would set an empty title.
        showData();
        wishlistTitle = editNameValue.getText().toString();
        mInter.setTitle(wishlistTitle);
        Toast.makeText(mActivity, getString(R.string.wishlist_edit_success), Toast.LENGTH_SHORT).show();
        closeEditNamePanel();
    }


    /*
     * Quick Sizes List
     */

    // ** ask article sizes click listener
    private View.OnClickListener getQuickBuyOnClickListener() {
        return new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // In edit mode the quick-buy buttons do nothing, so remove taps are not mistaken
                // for purchases.
                if(showingOptions)
                    return;
                // Each quick-buy view must carry its article id as a String tag.
                String articleId = (String) v.getTag();
                mController.getSizesForDefaultArticle(articleId);
            }
        };
    }

    /**
     * Tints the action bar's right icon with the given ARGB color; SRC_ATOP keeps the icon's shape
     * and replaces its colors. Does nothing when the icon or its drawable is absent.
     */
    private void paintShoppingBag(int color) {
        if (mActivity.getActionBarRightIcon() == null ||
                mActivity.getActionBarRightIcon().getDrawable() == null) {
            return;
        }

        mActivity.getActionBarRightIcon().getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mActivity.getActionBarRightIcon().getDrawable().invalidateSelf();
    }

    public boolean isListPanelOpen() {
        return isListOpen;
    }

    @Override
    public void setArticles(List<Article> articles) {
        this.mArticles = articles;

        calculateSizes(this.mArticles);
        calculateColors();

        isPendingToAddToCart = true;

        openSizePanel();
    }

    @Override
    public void showSuccessAddedToCartMessage() {
        // Skips the toast when the fragment is no longer added, since getResources would need an
        // attached context.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(mActivity, getResources().getString(R.string.article_successful_added_to_cart),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUnsuccessAddedToCartMessage(String msg) {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

    }

    public void openSizePanel()
    {
        // Removes a previously added header so the size list starts at the first size.
        if(askButtonHeaderTemplate!=null)
            bottomList.removeHeaderView(askButtonHeaderTemplate);
        // Labels come from the sizes keys, sorted by mComparator; the current selectedSize is
        // passed to the adapter along with them.
        final ProductSizeItemAdapter spinnerAdapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, mComparator.getSortedList(sizes.keySet()), selectedSize);
        bottomList.setAdapter(spinnerAdapter);
        bottomList.setOnItemClickListener(sizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideInUp)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once open, the selection is reset to the "-" marker, so closePanel can
                        // tell that no size has been picked yet.
                        selectedSize="-";
                        bottomList.setSelection(0);
                        mActivity.setActionBarTitle(getString(R.string.tamanhos));
                        // Posting waits for the icon's next layout pass before tinting it.
                        mActivity.getActionBarRightIcon().post(new Runnable() {
                            @Override
                            public void run() {
                                paintShoppingBag(0xFF000000);
                            }
                        });
                        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(),android.R.color.black));
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
        // Marked open immediately, not when the animation ends.
        isListOpen = true;
    }

    public void openLegSizePanel()
    {
        // Reuses the same list view, now filled with the leg sizes computed for selectedSize, and
        // switches to the leg-size click handler.
        final ProductSizeItemAdapter spinnerAdapter = new ProductSizeItemAdapter(mActivity, R.layout.article_size_item, mComparator.getSortedList(legSizes.keySet()), selectedSize);
        bottomList.setAdapter(spinnerAdapter);
        bottomList.setOnItemClickListener(legSizeItemClick);
        bottomList.setVisibility(View.VISIBLE);
        YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideInUp)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomList.setSelection(0);
                        mActivity.setActionBarTitle(mActivity.getString(R.string.leg_sizes));
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
        isListOpen = true;
    }

    /**
     * Groups articles by size label. Example: sizes M, L, M give {L:[a2], M:[a1, a3]}.
     */
    private void calculateSizes(List<Article> articles)
    {
        sizes = getTreeSizes();
        for(int i = 0; i< articles.size(); i++) {
            Article a = articles.get(i);
            // A repeated label appends to the stored list; a new label gets a fresh one-element
            // list.
            if (sizes.containsKey(a.getSize())) {
                ArrayList<Article> aux = sizes.get(a.getSize());
                if (aux == null) aux = new ArrayList<Article>();
                aux.add(a);
            }
            else {
                ArrayList<Article> aux = new ArrayList<Article>();
                aux.add(a);
                sizes.put(a.getSize(), aux);
            }
        }
    }

    /**
     * Returns a new empty map on each call, so earlier groupings are replaced, not merged.
     */
    private TreeMap<String, ArrayList<Article>> getTreeSizes()
    {
        TreeMap<String, ArrayList<Article>> sizes_aux = new TreeMap<String, ArrayList<Article>>();
        return sizes_aux;
    }


    private AdapterView.OnItemClickListener sizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Records the tapped label, then picks the first article of that size as the one to
            // add.
            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter)adapterView.getAdapter();
            selectedSize = adapter.getItem(i);
            try {
                // If the label has no group, the lookup throws and the first group in key order is
                // used instead.
                modelArticle = sizes.get(selectedSize).get(0);
            } catch (Exception e) {
                modelArticle = sizes.firstEntry().getValue().get(0);
            }

            // Whether a leg-size step follows is decided from the first article only: no articles,
            // a null leg size or "0" means add directly and close; otherwise leg sizes are built
            // for the chosen size and the second panel opens.
            if(mArticles.isEmpty() ||
                    mArticles.get(0).getLegSize() == null ||
                    mArticles.get(0).getLegSize().equals("0")) {
                if(isPendingToAddToCart)
                    addItemToCart(modelArticle);
                closePanel();
            }
            else {
                calculateLegSizes(mArticles, selectedSize);
                openLegSizePanel();
            }
        }
    };

    private AdapterView.OnItemClickListener legSizeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ProductSizeItemAdapter adapter = (ProductSizeItemAdapter)adapterView.getAdapter();
            // With a pending add, the first article of the chosen leg size goes to the cart,
            // falling back to the first leg-size group when the label has none.
            selectedLegSize = adapter.getItem(i);
            if(isPendingToAddToCart) {
                try {
                    addItemToCart(legSizes.get(selectedLegSize).get(0));
                } catch (Exception e) {
                    addItemToCart(legSizes.firstEntry().getValue().get(0));
                }
            }
            closePanel();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            closePanel();
        }
    };

    /**
     * Builds the leg-size groups only from articles of the selected size. Example: (M,30), (M,32),
     * (L,30) with M selected gives {30:[a1], 32:[a2]}. It stays empty when the first article has
     * no leg size.
     */
    private void calculateLegSizes(List<Article> articles, String selectedSize)
    {
        legSizes = getTreeSizes();
        if(articles.isEmpty() || articles.get(0).getLegSize() == null || articles.get(0).getLegSize().equals("0")) return;
        for(int i = 0; i< articles.size(); i++) {
            Article a = articles.get(i);
            if (a.getSize().equals(selectedSize) && legSizes.containsKey(a.getLegSize())) {
                ArrayList<Article> aux = legSizes.get(a.getLegSize());
                if (aux == null) aux = new ArrayList<Article>();
                aux.add(a);
            }
            else if (a.getSize().equals(selectedSize)) {
                ArrayList<Article> aux = new ArrayList<Article>();
                aux.add(a);
                legSizes.put(a.getLegSize(), aux);
            }
        }
    }

    private void addItemToCart(Article a) {
        // The access token comes from the session object saved under "session_v2"; without a saved
        // session nothing is sent and no message is shown.
        LoginResponseModel session = TPSettingsUtils.getObjectFromSettings(mActivity, "session_v2", LoginResponseModel.class);
        if (session != null) {
            String token = session.getAccess_token();
            mController.addItemToCart(a, token);
        }
    }

    /**
     * Groups mArticles by their Color object, appending to existing groups the same way
     * calculateSizes does.
     */
    private void calculateColors() {
        for(int i = 0; i< mArticles.size(); i++) {
            Article a = mArticles.get(i);
            if (colors.containsKey(a.getColor())) {
                ArrayList<Article> aux = colors.get(a.getColor());
                if (aux == null) aux = new ArrayList<Article>();
                aux.add(a);
            }
            else {
                ArrayList<Article> aux = new ArrayList<Article>();
                aux.add(a);
                colors.put(a.getColor(), aux);
            }
        }
    }

    /**
     * Restores the wishlist title and clears the pending add before hiding the list.
     */
    public void closePanel() {
        isListOpen = false;
        mActivity.setActionBarTitle(wishlistTitle);

        if(isPendingToAddToCart) {
            isPendingToAddToCart = false;
        }

        // The marker check is captured now, so the animation callbacks use the selection that was
        // current when the panel began closing.
        final boolean skipStockCheck = selectedSize.equals("-");

        YoYo.with(com.daimajia.androidanimations.library.Techniques.SlideOutDown)
                .duration(500)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        //SKIP PENDING STOCK CHECK IF NO SIZE WAS PICKED IN BOTTOM LIST
                        if (!skipStockCheck && isPendingToStock)
                            showOverlay(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomList.setVisibility(View.GONE);

                        //SKIP PENDING STOCK CHECK IF NO SIZE WAS PICKED IN BOTTOM LIST
                        if(!skipStockCheck && isPendingToStock)
                            isPendingToStock = false;
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .playOn(bottomList);
    }


    /**
     * Always shows loading first; passing false then switches straight to the data view, while
     * true shows loading again.
     */
    private void showOverlay(boolean shouldShowOverlay) {
        showLoading();
        if(shouldShowOverlay)
            showLoading();
        else
            showData();
    }

}
