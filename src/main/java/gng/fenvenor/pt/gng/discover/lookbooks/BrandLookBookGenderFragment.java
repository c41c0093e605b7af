/*
 * Shows one brand's lookbooks for one gender as a page inside the brand lookbooks pager.
 * newInstance packs brand and gender into arguments, and onCreateView reads them back and binds
 * the placeholder as a retry button. onActivityCreated then finds the list, creates the controller
 * and asks it for lookbooks. The controller answers through setLookBooksByBrandGender, which
 * stores the results on the gender model and shows them through an animated adapter, or shows the
 * placeholder when there are none. Tapping a row opens the look screen with the chosen lookbook's
 * id and name.
 */
package gng.fenvenor.pt.gng.discover.lookbooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksController;
import gng.fenvenor.pt.gng.discover.lookbooks.controller.BrandLookBooksControllerInterface;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Look;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBook;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookModel;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

import java.util.List;

public class BrandLookBookGenderFragment extends BaseUIFragment implements BrandLookBooksControllerInterface {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String BUNDLE_BRAND = "bundle_brand";
    private static final String BUNDLE_GENDER = "bundle_gender";

    private ObservableListView mList;
    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private BrandLookBooksController mController;
    private BrandModel brand;
    private LookBookGenderModel gender;
    private RelativeLayout noLookbooksPh;
    /**
     * Stays null when no brand was passed, and the placeholder retry then does nothing.
     */
    private String brandId = null;

    public BrandLookBookGenderFragment() {
    }


    /**
     * Brand and gender travel in the arguments Bundle, which the fragment keeps when it is
     * re-created, so onCreateView can read them back.
     */
    public static BrandLookBookGenderFragment newInstance(BrandModel brand, LookBookGenderModel gender) {
        BrandLookBookGenderFragment fragment = new BrandLookBookGenderFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_BRAND, brand);
        args.putParcelable(BUNDLE_GENDER, gender);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Look-level callbacks of the controller interface are not used by this page.
     */
    @Override
    public void setLooksInformation(List<Look> result) {

    }

    @Override
    public void addNextLooksInformation(List<Look> result) {

    }

    @Override
    public void setLookDetails(Look selectedLook) {

    }

    @Override
    public void setRefreshEnable(boolean active) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView and the error and data layouts are not declared here; they are BaseUIFragment
        // fields, filled with this layout's views.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_look_book_gender, container, false);

        noLookbooksPh = (RelativeLayout) mRootView.findViewById(R.id.no_lookbooks_placeholder);
        errorLayout = (View) mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = (View) mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = (View) mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = (View) mRootView.findViewById(R.id.error_login_layout);

        Bundle args = getArguments();
        brand = args.getParcelable(BUNDLE_BRAND);
        gender = args.getParcelable(BUNDLE_GENDER);
        if (brand != null) {
            brandId = brand.getId();
        }

        // Tapping the empty-state placeholder repeats the lookbook request. It relies on
        // mController, which setContent creates in onActivityCreated.
        noLookbooksPh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brandId != null && !brandId.isEmpty() && gender.getId() != null) {
                    mController.getLookBooksByBrandGender(brandId, gender.getId());
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before setContent so mList exists before the controller can answer.
        initView();
        setContent();
    }

    /**
     * Initial fragment actions
     */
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
        // Clearing mActivity makes setLookBooksByBrandGender ignore answers that arrive after
        // detach.
        mActivity = null;
    }

    private void initView() {
        mList = (ObservableListView) mRootView.findViewById(R.id.city_pager_scroll);
    }

    private void setContent() {
        mController = new BrandLookBooksController(mActivity, mInter, this);
        // Needs a gender in the arguments; brandId may still be null here.
        mController.getLookBooksByBrandGender(brandId, gender.getId());
    }

    /**
     * The list's adapter is the SwingBottomInAnimationAdapter set in setLookBooksByBrandGender, so
     * the LookBookGenderListAdapter inside it is unwrapped to get the LookBook at the tapped
     * position.
     */
    private AdapterView.OnItemClickListener lookBooksItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Retrieve the correct adapter
            AnimationAdapter animationAdapter = (AnimationAdapter) parent.getAdapter();
            LookBookGenderListAdapter genderAdapter = (LookBookGenderListAdapter) animationAdapter.getDecoratedBaseAdapter();
            final Bundle args = new Bundle();
            LookBook lookbook = genderAdapter.getItem(position);
            args.putInt("lookbookId", lookbook.getId());
            args.putString("lookbookName", lookbook.getName());

            // brandName is added only when a brand was passed.
            if (brand != null) {
                args.putString("brandName", brand.getName());
            }

            mController.openFragment(Globals.FRAGMENT.FRAGMENT_LOOKBOOK_LOOK, args);
        } // onItemClick
    }; // OnItemClickListener

    /**
     * Sets the list of lookbooks by brand&gender
     */
    @Override
    public void setLookBooksByBrandGender(List<LookBook> content) {
        // Skips answers that arrive after the fragment has left its activity.
        if (isDetached() || mActivity == null) {
            return;
        }
        if (content != null && !content.isEmpty()) {
            // The gender model keeps the results, and the new adapter reads them back from it.
            gender.setLookBooks(content);

            LookBookGenderListAdapter adapter = new LookBookGenderListAdapter(mActivity, R.layout.fragment_lookbook_gender_item, gender.getLookBooks());
            SwingBottomInAnimationAdapter swingAdapter = new SwingBottomInAnimationAdapter(adapter);
            // The animation adapter needs the list view it animates before it is attached.
            swingAdapter.setAbsListView(mList);

            mList.setAdapter(swingAdapter);
            mList.setOnItemClickListener(lookBooksItemClickListener);

            showLookbooks();
        } else {
            // Null or empty results show the placeholder, which also works as the retry button.
            showNoLookbooksPlaceHolder();
        }
    }

    @Override
    public void setContent(List<LookBookModel> content) {

    }

    @Override
    public void setGenders(List<LookBookGenderModel> content) {

    }

    /**
     * Only toggles the placeholder; the list itself stays as it was.
     */
    public void showNoLookbooksPlaceHolder() {
        noLookbooksPh.setVisibility(View.VISIBLE);
    }

    public void showLookbooks() {
        noLookbooksPh.setVisibility(View.GONE);
    }
}
