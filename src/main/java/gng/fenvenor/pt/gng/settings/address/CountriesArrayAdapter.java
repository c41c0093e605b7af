/*
 * Adapts a list of CountryModel to a list of country names, optionally appending each country's
 * phone prefix and a trailing greyed other-countries row. The base ArrayAdapter is built without
 * items, so getCount and getItem read the countries list held here, and getView picks between a
 * country row and the extra row through getItemViewType. showPhonePrefix switches the prefix
 * display at runtime and triggers a redraw.
 */
package gng.fenvenor.pt.gng.settings.address;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.settings.address.model.CountryModel;

import java.util.List;

public class CountriesArrayAdapter extends ArrayAdapter<CountryModel> {

    /**
     * View types returned by getItemViewType: positions inside the list are countries, and the
     * single position past its end is the extra row.
     */
    private static final int REGULAR_ITEM = 0;
    private static final int OTHER_COUNTRIES_ITEM = 1;
    private final List<CountryModel> countries;
    private final int layoutResourceId;
    private final boolean showOtherCountries;
    private boolean showPhonePrefix;

    public CountriesArrayAdapter(Context context, int layoutResourceId, List<CountryModel> countries, boolean showOtherCountries, boolean showPhonePrefix) {
        // No item list reaches the superclass, so its own storage stays empty and only the
        // overridden methods expose countries.
        super(context, layoutResourceId);
        this.countries = countries;
        this.layoutResourceId = layoutResourceId;
        this.showOtherCountries = showOtherCountries;
        this.showPhonePrefix = showPhonePrefix;
    }

    public CountriesArrayAdapter(Context context, int layoutResourceId, List<CountryModel> countries, boolean showPhonePrefix) {
        this(context, layoutResourceId, countries, false, showPhonePrefix);
    }

    @Override
    public int getCount() {
        // A null list produces no rows, so getItemViewType and getItem are not reached for it.
        if (countries == null) {
            return 0;
        }

        // With showOtherCountries, 10 countries give 11 rows, the last at position 10 being the
        // other-countries entry.
        return showOtherCountries ? countries.size() + 1 : countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < countries.size()) {
            return REGULAR_ITEM;
        }
        return OTHER_COUNTRIES_ITEM;
    }

    @Override
    public CountryModel getItem(int position) {
        return countries.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(layoutResourceId, parent, false);
            holder.text = convertView.findViewById(R.id.country_name);
            holder.unavailableText = convertView.findViewById(R.id.unavailable_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        switch (getItemViewType(position)) {
            case REGULAR_ITEM: {
                CountryModel country = getItem(position);
                if (country != null) {
                    // Text colour and the unavailable label are set in both branches because rows
                    // are recycled across both kinds; a row last used for the grey entry would
                    // otherwise stay grey.
                    holder.text.setTextColor(Color.BLACK);
                    holder.text.setText(getCountryText(country));
                    holder.unavailableText.setVisibility(View.GONE);
                }
                break;
            }

            case OTHER_COUNTRIES_ITEM: {
                holder.text.setTextColor(ContextCompat.getColor(getContext(), R.color.hint_grey));
                holder.text.setText(getContext().getString(R.string.address_other_countries));
                holder.unavailableText.setVisibility(View.VISIBLE);
                break;
            }

            default: {
                break;
            }
        }

        return convertView;
    }

    private String getCountryText(CountryModel country) {
        // Appends, after a space, the phone_address_prefix string formatted with the prefix; an
        // empty prefix or a disabled setting falls back to the bare name.
        if (showPhonePrefix && !TextUtils.isEmpty(country.getPhonePrefix())) {
            return country.getName().concat(" ").concat(getContext().getString(R.string.phone_address_prefix, country.getPhonePrefix()));
        }

        return country.getName();
    }

    /**
     * notifyDataSetChanged makes visible rows rebind so the new setting shows at once.
     */
    public void showPhonePrefix(boolean show) {
        showPhonePrefix = show;
        notifyDataSetChanged();
    }

    private class Holder {
        TextView text;
        View unavailableText;
    }
}
