/*
 * Builds the intro screen from two pagers fed the same list of images, one showing them and one
 * holding invisible copies, with each pager handed a reference to the other. Image ids, icon ids
 * and texts are read from resource arrays and indexed by the same page position. When a page is
 * selected, the header text and the icon are swapped to that position's entries. Skip opens the
 * app through the host activity, while the login and sign-up buttons ask it to open the matching
 * fragment.
 */
package gng.fenvenor.pt.gng.login.intro;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPageIndicator;

import gng.fenvenor.pt.gng.Globals;
import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.login.LoginActivity;
import gng.fenvenor.pt.gng.utils.StringFormatUtils;
import gng.fenvenor.pt.gng.views.SyncViewPager;

import java.util.ArrayList;

/**
 * An {@link Fragment} subclass to display the introduction
 */
public class IntroUIFragment extends Fragment {
    private ImageView icon;
    private TextView text;
    /**
     * Icon resource ids, one per page, read by position in onPageSelected, so this list needs at
     * least as many entries as intro_images.
     */
    private ArrayList<Integer> iconIds;
    private CharSequence[] texts;
    private LoginActivity mActivity;
    private View.OnClickListener skipButtonListener;
    private View.OnClickListener loginButtonListener;
    private View.OnClickListener signUpButtonListener;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener;


    /**
     * Creates a new instance of this fragment
     *
     * @return new instance
     */
    public static IntroUIFragment newInstance() {
        return new IntroUIFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro, container, false);

        text = (TextView) view.findViewById(R.id.intro_text);
        TextView skipButton = (TextView) view.findViewById(R.id.intro_skip_button);
        SyncViewPager introPager = (SyncViewPager) view.findViewById(R.id.intro_pager);
        SyncViewPager dummyIntroPager = (SyncViewPager) view.findViewById(R.id.intro_dummy_pager);
        icon = (ImageView) view.findViewById(R.id.intro_icon);
        IconPageIndicator pagerIndicator = (IconPageIndicator) view.findViewById(R.id.intro_pager_indicator);
        Button loginButton = (Button) view.findViewById(R.id.intro_login_button);
        Button signUpButton = (Button) view.findViewById(R.id.intro_signup_button);

        // The host must be a LoginActivity, otherwise this cast throws ClassCastException; the
        // button listeners rely on its initApp and openFragment.
        mActivity = (LoginActivity) getActivity();

        //get intro images
        ArrayList<Integer> elems = new ArrayList<>();
        // An entry that is not a resource reference yields -1 from getResourceId, and that -1 is
        // then passed on as an image id. The TypedArray is recycled right after reading because it
        // is a pooled resource.
        TypedArray elemsTemp = getResources().obtainTypedArray(R.array.intro_images);
        for (int i = 0; i < elemsTemp.length(); i++)
            elems.add(elemsTemp.getResourceId(i, -1));
        elemsTemp.recycle();

        //get intro icons
        iconIds = new ArrayList<>();
        TypedArray iconsTemp = getResources().obtainTypedArray(R.array.intro_icons);
        for (int i = 0; i < iconsTemp.length(); i++)
            iconIds.add(iconsTemp.getResourceId(i, -1));
        iconsTemp.recycle();

        //get intro texts
        texts = formatHeaderTitles(R.array.intro_texts);

        //set views
        text.setText(texts[0]);
        // Shows page 0 before any swipe; an empty intro_texts or intro_icons array would throw
        // here.
        icon.setImageResource(iconIds.get(0));

        // The two pagers are given each other, so the pairing is set up in both directions. Both
        // then receive adapters built on the same elems list, which keeps their page counts equal.
        introPager.setViewPager(dummyIntroPager);
        dummyIntroPager.setViewPager(introPager);

        //set adapters
        introPager.setAdapter(new IntroPagerAdapter(mActivity, elems));
        dummyIntroPager.setAdapter(new IntroDummyPagerAdapter(mActivity, elems));

        // The indicator is bound to the visible pager, so its icon count and icons come from
        // IntroPagerAdapter's getCount and getIconResId.
        pagerIndicator.setViewPager(introPager);

        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position comes from the visible pager and ranges from 0 to the image count minus
                // 1; with 3 images, position 2 reads texts[2] and iconIds.get(2).
                text.setText(texts[position]);
                icon.setImageResource(iconIds.get(position));
            }
        };

        skipButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.initApp();
            }
        };

        loginButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.openFragment(Globals.FRAGMENT.FRAGMENT_LOGIN.ordinal(), true);
            }
        };

        signUpButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.openFragment(Globals.FRAGMENT.FRAGMENT_SIGNUP.ordinal(), true);
            }
        };

        skipButton.setOnClickListener(skipButtonListener);
        loginButton.setOnClickListener(loginButtonListener);
        signUpButton.setOnClickListener(signUpButtonListener);

        // The page-change listener is attached through the indicator, which was bound to
        // introPager above.
        pagerIndicator.setOnPageChangeListener(pageChangeListener);

        return view;
    }


    @Override
    public void onDestroyView() {
        // Only the fragment's own references to the listeners are cleared; the views keep the
        // listeners they were given.
        skipButtonListener = null;
        loginButtonListener = null;
        signUpButtonListener = null;
        pageChangeListener = null;
        super.onDestroyView();
    }


    /**
     * Formats each title with its highlighted part in bold font
     *
     * @param arrayId {@link String} array id to get all the header titles
     * @return array with all the formatted header titles to show for each page in the view pager
     */
    private CharSequence[] formatHeaderTitles(int arrayId) {
        String[] defaultTitles = getResources().getStringArray(arrayId);
        // Highlighted words are paired with titles by index, so this array needs at least as many
        // entries as the titles array. With 3 titles and 2 highlighted entries, i = 2 throws
        // ArrayIndexOutOfBoundsException.
        String[] highlightedParts = getResources().getStringArray(R.array.intro_texts_highlighted_words);

        CharSequence[] fullTitlesArray = new CharSequence[defaultTitles.length];

        for (int i = 0; i < defaultTitles.length; i++) {
            fullTitlesArray[i] = StringFormatUtils.formatSectionByFont(getContext(), R.font.gotham_bold, defaultTitles[i], highlightedParts[i]);
        }
        return fullTitlesArray;
    }
}
