/*
 * Supplies one BrandItemFragment page per brand to a ViewPager and uses each brand's name as its
 * tab title. Page positions map directly to list positions, and getItem creates each page on
 * demand with the brand at that position and the shared controller.
 */
package gng.fenvenor.pt.gng.discover.brands;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class BrandsPagerAdapter extends FragmentStatePagerAdapter {

    private List<BrandModel> brands = null;
    private final BrandsController controller;


    BrandsPagerAdapter(BrandsController controller, List<BrandModel> brands, FragmentManager fm) {
        super(fm);
        this.controller = controller;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Fragment getItem(int position) {
        return BrandItemFragment.newInstance(brands.get(position), controller);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return brands.get(position).getName();
    }

}
