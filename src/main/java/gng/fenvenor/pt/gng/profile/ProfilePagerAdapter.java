/*
 * Supplies the profile pager's tabs in TabType order, wishlists then history, each with a
 * localized title. It keeps weak references to the fragments the pager instantiates, keyed by
 * position, so setNewWishslist can reach the live wishlists tab without keeping it alive past its
 * lifecycle.
 */
package gng.fenvenor.pt.gng.profile;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Wishlist;
import gng.fenvenor.pt.gng.profile.history.HistoryFragment;

import java.lang.ref.WeakReference;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled in instantiateItem and cleared in destroyItem; an entry can still hold a collected
     * reference.
     */
    private SparseArray<WeakReference<Fragment>> fragments;
    private Context context;

    ProfilePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragments = new SparseArray<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return TabType.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes TabType.values(), so an index outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        switch (TabType.values()[position]) {
            case WISHLIST:
                return WishlistsFragment.newInstance();
            case HISTORY:
                return HistoryFragment.newInstance();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either the fragment the manager already holds or a new one from
        // getItem; both are recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.delete(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (TabType.values()[position]) {
            case WISHLIST:
                return context.getString(R.string.profile_tab_wishlists_title);
            case HISTORY:
                return context.getString(R.string.profile_tab_history_title);
        }
        return "";
    }

    /**
     * Position 0 is the WISHLIST tab and is cast to WishlistsFragment. Nothing happens if that tab
     * was never instantiated or its reference has been cleared.
     */
    void setNewWishslist(Wishlist wishlist) {
        WeakReference<Fragment> fragmentReference = fragments.get(0);
        if (fragmentReference != null) {
            WishlistsFragment fragment = (WishlistsFragment) fragmentReference.get();
            if (fragment == null) {
                return;
            }
            fragment.onWishlistCreated(wishlist);
        }
    }

    public enum TabType {
        WISHLIST,
        HISTORY
    }
}
