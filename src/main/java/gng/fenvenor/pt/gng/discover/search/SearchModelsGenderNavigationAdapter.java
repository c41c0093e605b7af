/*
 * Provides one search-results page per gender to a tabbed pager. Each page is built from the
 * shared brand, season, sales flag and query. A new query can be pushed into the pages already
 * built so that they reload.
 */
package gng.fenvenor.pt.gng.discover.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import gng.fenvenor.pt.gng.discover.collections.model.CollectionGenderModel;

import java.util.List;

public class SearchModelsGenderNavigationAdapter extends CacheFragmentStatePagerAdapter{

    /**
     * The list order fixes each page's position and its tab title. The count comes straight from
     * this list.
     */
    private final List<CollectionGenderModel> genders;
    private String brandId;
    private String seasonId;
    private String query;
    /**
     * This is passed unchanged to every page. The controller sends it as the sales filter of the
     * query request.
     */
    private int viewingSales = 0;

    SearchModelsGenderNavigationAdapter(FragmentManager fm, List<CollectionGenderModel> genders, String brandId, String seasonId, String query, int viewingSales) {
        super(fm);
        this.genders = genders;
        this.brandId = brandId;
        this.seasonId = seasonId;
        this.query = query;
        this.viewingSales = viewingSales;
    }

    @Override
    public int getCount() {
        return genders.size();
    }

    public List<CollectionGenderModel> getGenders(){
        return genders;
    }

    @Override
    protected Fragment createItem(int position) {
        // The page receives its own index and gender together with the shared filters, so it can
        // run its query for that gender alone.
        SearchModelsGenderFragment f = new SearchModelsGenderFragment();
        f.setCustomContent(viewingSales, position, brandId, seasonId, genders.get(position), query);
        return f;
    }

    /**
     * The query is stored before the loop. Pages the pager has not cached come back null from
     * getItemAt and are skipped. They pick up the stored query when createItem builds them later.
     */
    public void updateResults(String query) {
        this.query = query;
        for(int i = 0; i<genders.size(); i++){
            SearchModelsGenderFragment f = (SearchModelsGenderFragment) getItemAt(i);
            if(f != null) {
                f.setCustomContent(viewingSales, i, brandId, seasonId, genders.get(i), this.query);
                f.updateSearchData();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return genders.get(position).getName();
    }
}
