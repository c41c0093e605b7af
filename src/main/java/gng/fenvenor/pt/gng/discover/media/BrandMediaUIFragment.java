/*
 * Shows a brand's media in a six-column asymmetric grid and opens a detail screen when one is
 * tapped. Once attached and created, it reads the brand argument, styles the action bar, builds a
 * BrandMediaController and asks it for the first page. The controller answers through
 * setMediasInformation, which builds a new grid, and scrolling near the end asks for further pages
 * that addNextMediasInformation appends. Every medium placed is also recorded in gridMedias, so a
 * tapped position can be mapped back to its medium.
 */
package gng.fenvenor.pt.gng.discover.media;

import android.app.Activity;
import android.os.Bundle;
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
import gng.fenvenor.pt.gng.database.MediaType;
import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.lookbooks.looks.ImagesChunk;
import gng.fenvenor.pt.gng.discover.media.controller.BrandMediaController;
import gng.fenvenor.pt.gng.discover.media.controller.BrandMediaControllerInterface;
import gng.fenvenor.pt.gng.discover.media.model.Medium;
import gng.fenvenor.pt.gng.discover.media.widget.BrandMediaAdapter;
import gng.fenvenor.pt.gng.discover.media.widget.MediaAdapter;
import gng.fenvenor.pt.gng.main.ActivityInterface;
import gng.fenvenor.pt.gng.main.BaseActivity;
import gng.fenvenor.pt.gng.main.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A brand's media as an asymmetric grid, loaded ten at a time while scrolling; a tap opens the
 * image's details or plays the video. Arguments: "brand" (BrandModel), as the brand screen passes
 * them.
 */
public class BrandMediaUIFragment extends BaseUIFragment implements BrandMediaControllerInterface {

    /**
     * The argument key for the BrandModel, read in onActivityCreated.
     */
    public static final String BRAND = "brand";

    private BaseActivity mActivity;
    private ActivityInterface mInter;
    private BrandMediaController mController = null;

    private MediaAdapter adapter = null;

    private AsymmetricGridView listView;

    private BrandModel brand;

    /**
     * Number of media already in the grid, sent as the start of the next page.
     */
    private int currentOffset = 0;
    /**
     * loadingNextImages blocks repeat page requests while one is pending, and listFullLoaded
     * blocks them after an empty page.
     */
    private boolean loadingNextImages = false;
    private boolean listFullLoaded = false;

    /**
     * The media in grid order, so a tapped position gives back its medium.
     */
    private List<Medium> gridMedias = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The four layouts looked up next are stored in inherited fields.
        mRootView = (ViewFlipper) inflater.inflate(R.layout.fragment_brand_media_list, container, false);

        errorLayout = mRootView.findViewById(R.id.brands_error_layout);
        errorNetworkLayout = mRootView.findViewById(R.id.brands_error_network_layout);
        dataLayout = mRootView.findViewById(R.id.brands_layout);
        errorLoginLayout = mRootView.findViewById(R.id.error_login_layout);

        // Both error layouts retry the first-page request.
        View.OnClickListener retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMedias();
            }
        };
        errorLayout.setOnClickListener(retryClick);
        errorNetworkLayout.setOnClickListener(retryClick);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // brand stays null when there are no arguments; the title is then empty, loadMedias
            // shows the error state and scrolling requests no pages.
            brand = args.getParcelable(BRAND);
        }

        // initView relies on mInter and mActivity, which onAttach has already set by this point.
        initView();
        setContent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be both a BaseActivity and an ActivityInterface, or these casts
        // throw ClassCastException.
        mActivity = (BaseActivity) activity;
        mInter = (ActivityInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // These are cleared so that controller replies arriving after detach hit the mActivity
        // null checks and are ignored.
        mActivity = null;
        mInter = null;
    }

    private void initView() {
        mInter.setActionBarMenuResource(0);
        mActivity.addToolBarAnchor();
        mActivity.showActionBar();
        mActivity.showActionBarShadow();
        mActivity.setActionBarColor(ContextCompat.getColor(getContext(), R.color.primary));
        mActivity.setActionBarTitle(brand != null ? brand.getName() : "");
        mActivity.setActionBarMenuColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mActivity.setActionBarBack(true);
    }

    private void setContent() {
        // The controller must exist before loadMedias or the scroll listener calls it.
        mController = new BrandMediaController(mActivity, mInter, this);

        listView = mRootView.findViewById(R.id.mediaListView);
        // The column spans from getMediaItems count in units of these six columns.
        listView.setRequestedColumnCount(6);
        listView.setRequestedHorizontalSpacing(Utils.dpToPx(mActivity.getApplicationContext(), 3));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the end of the grid comes into view.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && totalItemCount != 0
                        && !listFullLoaded && !loadingNextImages && brand != null) {
                    // The flag is set before the request so scroll callbacks during loading don't
                    // repeat it. Example: with 20 items, a request fires once the first visible
                    // index plus the visible count reaches 19.
                    loadingNextImages = true;
                    // currentOffset counts the media placed so far, so the new page starts after
                    // them.
                    mController.getMediasByBrandIdPaginatedWithMaxId(brand.getId(), currentOffset);
                }
            }
        });
        listView.setOnItemClickListener(mediaClick);

        loadMedias();
    }

    private void loadMedias() {
        if (brand == null) {
            showErrorData();
            return;
        }
        mController.getMediasByBrandId(brand.getId());
    }

    @Override
    public void setMediasInformation(List<Medium> medias) {
        // Replies that arrive after the fragment has left its activity are ignored.
        if (isDetached() || mActivity == null) {
            return;
        }

        // A first page replaces the grid, so the paging state and the tap list start over.
        currentOffset = 0;
        listFullLoaded = false;
        gridMedias = new ArrayList<>();

        if (medias == null || medias.isEmpty()) {
            showErrorData();
            return;
        }

        // getMediaItems also fills gridMedias and advances currentOffset, so it must run after the
        // reset above.
        adapter = new BrandMediaAdapter(mActivity.getApplicationContext(), getMediaItems(medias));
        listView.setAdapter(new AsymmetricGridViewAdapter<>(mActivity, listView, adapter));
    }

    @Override
    public void addNextMediasInformation(List<Medium> medias) {
        if (isDetached() || mActivity == null) {
            return;
        }

        // The flag is cleared on every reply, empty or not, so scrolling can ask again.
        loadingNextImages = false;
        if (medias == null || medias.isEmpty()) {
            // An empty page marks the end of the list.
            listFullLoaded = true;
        } else if (adapter != null) {
            // The new items go after the earlier ones, in the same order getMediaItems adds them
            // to gridMedias, so tap positions stay aligned.
            adapter.appendItems(getMediaItems(medias));
        }
    }

    /**
     * One grid item per medium, three rows tall, with random column spans that fill whole rows;
     * the wider cells take the media with the higher feature level.
     */
    private List<MediaItem> getMediaItems(List<Medium> medias) {
        List<MediaItem> items = new ArrayList<>();

        // ImagesChunk is given the item count and hands out one column span per item.
        ImagesChunk chunk = new ImagesChunk(medias.size());
        for (int i = 0; i < medias.size(); i++) {
            int colSpan = chunk.getNextImageSize();

            // Media are not placed in list order: each span takes the unplaced medium whose
            // feature level fits it best.
            Medium medium = getNextMedium(convertColSpanToFeatureLevel(colSpan), medias);
            gridMedias.add(medium);

            String mainColor = medium.getMedia() != null ? medium.getMedia().getMainColor() : null;
            String thumb = medium.getMedia() != null ? medium.getMedia().getThumb() : null;
            items.add(new MediaItem(colSpan, 3, mainColor, thumb, getType(medium)));
        }

        // Every medium of the page is counted, whatever order they were placed in.
        currentOffset = currentOffset + medias.size();

        return items;
    }

    /**
     * The medium's mime tells a video from an image; a medium without one is an image.
     */
    private MediaType getType(Medium medium) {
        // Each step is checked because media, mime or mime id may be null.
        if (medium.getMedia() != null && medium.getMedia().getMime() != null && medium.getMedia().getMime().getId() != null) {
            return medium.getMedia().getMime().getId();
        }
        return MediaType.IMAGE;
    }

    /**
     * The first medium not yet placed with the wanted feature level, else the unplaced one with the
     * closest level; it is marked placed.
     */
    private Medium getNextMedium(int feature, List<Medium> medias) {
        int bestOption = -1;

        for (int i = 0; i < medias.size(); i++) {
            Medium medium = medias.get(i);
            if (!medium.isAlreadyInAsymmetricGrid()) {
                if (medium.getFeature() == feature) {
                    bestOption = i;
                    break;
                }
                // Example: for wanted level 3 and unplaced levels 1, 4 and 2 in that order, index
                // 0 is taken first, then index 1 (distance 1 < 2). Index 2 ties at distance 1 and
                // loses, so the earlier medium stays.
                if (bestOption == -1 || Math.abs(medias.get(bestOption).getFeature() - feature) > Math.abs(medium.getFeature() - feature)) {
                    bestOption = i;
                }
            }
        }

        // getMediaItems calls this once per medium, so each call finds an unplaced one if the list
        // starts with none placed; with none left, bestOption stays -1 and get(-1) throws.
        medias.get(bestOption).setAlreadyInAsymmetricGrid(true);
        return medias.get(bestOption);
    }

    /**
     * Span 2 maps to feature level 1, 3 to 2, 4 to 3 and 6 to 4, as in the lookbook grid.
     */
    private int convertColSpanToFeatureLevel(int colSpan) {
        switch (colSpan) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
        }

        // Any other span, including 6, maps to level 4.
        return 4;
    }

    private AdapterView.OnItemClickListener mediaClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the recorded media are ignored.
            if (position < 0 || position >= gridMedias.size()) {
                return;
            }
            Medium medium = gridMedias.get(position);

            Bundle args = new Bundle();
            // A video opens the player with its name and uses the medium's image field as the
            // video address.
            if (getType(medium) == MediaType.VIDEO) {
                args.putString("titleVideo", medium.getName());
                args.putString("urlVideo", medium.getMedia().getImage());
                mInter.openFragment(Globals.FRAGMENT.FRAGMENT_MEDIA_VIDEO_DETAILS.ordinal(), true, args);
                return;
            }

            // Other media open the image details, keyed by the medium id.
            args.putInt(BrandMediaImageDetailsFragment.MEDIA_ID, medium.getId());
            args.putString(BrandMediaImageDetailsFragment.MEDIA_TITLE, medium.getName());
            args.putString(BrandMediaImageDetailsFragment.BRAND_NAME, brand != null ? brand.getName() : null);
            mInter.openFragment(Globals.FRAGMENT.FRAGMENT_MEDIA_IMAGE_DETAILS.ordinal(), true, args);
        }
    };

    /**
     * These are controller callbacks that this screen leaves empty.
     */
    @Override
    public void setRefreshEnable(boolean enable) {
    }

    @Override
    public void setMediumDetails(Medium medium) {
    }
}
