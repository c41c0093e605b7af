package gng.fenvenor.pt.gng.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Contract for the activities hosting the app's fragments; the fragment id selects which screen to
 * open.
 */
public interface ActivityInterface {
    /**
     * Opens the fragment with the given id in the activity implementing this interface.
     *
     * @param position
     * @param addToBackstack
     * @param params
     */
    public void openFragment(int position, boolean addToBackstack, Bundle params);

    public void setTitle(String title);

    public WebService getService();

    public void setCurrentFragment(Fragment fragment);

    public void setActionBarMenuResource(int menu);

    void setSearchViewVisible(boolean isVisible);

    void setSearchViewHint(String s);

}
