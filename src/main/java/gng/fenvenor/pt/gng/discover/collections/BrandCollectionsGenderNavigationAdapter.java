/*
 * Pager adapter that creates one BrandCollectionGenderFragment per gender, giving each page the
 * same brand, season and sales flag plus its own gender. The gender names serve as page titles,
 * which a TabLayout set up with this pager shows as tab labels.
 */
package gng.fenvenor.pt.gng.discover.collections;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;

import java.util.List;

public class BrandCollectionsGenderNavigationAdapter extends FragmentStatePagerAdapter {

    private final List<CollectionGenderModel> genders;
    private String brandId;
    private String seasonId;
    private int isSalesActiveAndShowing = 0;

    BrandCollectionsGenderNavigationAdapter(FragmentManager fm, List<CollectionGenderModel> genders,
                                            String brandId, String seasonId, int isSalesActiveAndShowing) {
        super(fm);
        this.genders = genders;
        this.brandId = brandId;
        this.seasonId = seasonId;
        this.isSalesActiveAndShowing = isSalesActiveAndShowing;
    }

    @Override
    public int getCount() {
        // A null gender list yields an empty pager instead of an exception.
        return genders == null ? 0 : genders.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when a page has no saved fragment; pages that FragmentStatePagerAdapter
        // recreates from state get their data back from their own saved bundle instead.
        Fragment fragment = new BrandCollectionGenderFragment();
        ((BrandCollectionGenderFragment) fragment).setCustomContent(position, isSalesActiveAndShowing, brandId,
                seasonId, genders.get(position));

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return genders.get(position).getName();
    }
}
