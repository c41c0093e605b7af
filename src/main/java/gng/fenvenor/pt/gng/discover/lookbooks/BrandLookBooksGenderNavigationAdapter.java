/*
 * Pager adapter that gives each of a brand's genders its own BrandLookBookGenderFragment page,
 * titled with the gender's name. createItem is the hook the caching base class calls to build a
 * page for a position.
 */
package gng.fenvenor.pt.gng.discover.lookbooks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import gng.fenvenor.pt.gng.discover.brands.BrandModel;
import gng.fenvenor.pt.gng.discover.lookbooks.model.LookBookGenderModel;

import java.util.List;

public class BrandLookBooksGenderNavigationAdapter extends CacheFragmentStatePagerAdapter {

    private final List<LookBookGenderModel> genders;
    private BrandModel brand;

    /**
     * Package-private, for BrandLookBooksUIFragment. The gender list is kept as given, not copied.
     */
    BrandLookBooksGenderNavigationAdapter(final FragmentManager fm, final List<LookBookGenderModel> g, BrandModel brand) {
        super(fm);
        genders = g;
        this.brand = brand;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        if (genders == null) {
            return 0;
        }
        return genders.size();
    }

    public List<LookBookGenderModel> getGenders(){
        return this.genders;
    }

    @Override
    protected Fragment createItem(int position) {
        // Every page gets the same brand and the gender at its position.
        return BrandLookBookGenderFragment.newInstance(brand, genders.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return genders.get(position).getName();
    }
}
