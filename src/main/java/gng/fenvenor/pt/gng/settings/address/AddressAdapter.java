/*
 * Feeds a list view with address rows built from an AddressModel array, optionally in a sectioned
 * form. When constructed as an addresses list, numberOfSections is 2 and positions become a
 * primary header at 0, the first address at 1, an others header at 2 and the remaining addresses
 * from 3 onward; otherwise positions map straight onto the array. getView inflates or reuses a
 * holder-tagged row and fills name, street, postcode line, phone and email, while getAddress
 * applies the same position mapping for callers. showEditingLabel and hideEditingLabel set the
 * pencil state that getView reads on the next bind.
 */
package gng.fenvenor.pt.gng.settings.address;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.settings.address.model.AddressModel;

public class AddressAdapter extends ArrayAdapter<AddressModel> {

    /**
     * Positions of the two header rows in sectioned mode; position 1 between them holds the
     * primary address.
     */
    private static final int PRIMARY_HEADER = 0;
    private static final int OTHERS_HEADER = 2;

    private Activity mContext;
    private int mResource;
    private AddressModel[] mList;
    /**
     * Count of extra non-address rows: 2 in the sectioned layout, otherwise left at its default of
     * 0.
     */
    private int numberOfSections;
    private boolean isShowingEditLabels;

    public AddressAdapter(Activity context, int resource, AddressModel[] objects, boolean isAddressesList, boolean isEditMode) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
        this.mList = objects;
        isShowingEditLabels = isEditMode;
        this.mContext = context;
        if (isAddressesList) {
            numberOfSections = 2;
        }

    }

    @Override
    public int getCount() {
        // An empty array yields zero rows, so headers never show alone; with 3 addresses in
        // sectioned mode the count is 5: header, address 0, header, addresses 1 and 2.
        return mList.length == 0 ? 0 : mList.length + numberOfSections;
    }

    @Override
    public AddressModel getItem(int position) {
        return mList[position];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        if (numberOfSections > 0) {
            // Sectioned layout: header, primary address, header, other addresses
            AddressModel address;
            switch (position) {
                case PRIMARY_HEADER:
                    LayoutInflater customInflater = mContext.getLayoutInflater();
                    row = customInflater.inflate(R.layout.fragment_profile_edit_addresses_header, parent, false);
                    TextView title = row.findViewById(R.id.title);
                    title.setText(mContext.getString(R.string.settings_addresses_primary_header));
                    row.setClickable(false);
                    return row;
                case OTHERS_HEADER:
                    LayoutInflater layoutInflater = mContext.getLayoutInflater();
                    row = layoutInflater.inflate(R.layout.fragment_profile_edit_addresses_header, parent, false);
                    TextView titleText = row.findViewById(R.id.title);
                    titleText.setText(mContext.getString(R.string.settings_addresses_others_header));
                    row.setClickable(false);
                    return row;
                // Position 1 is the primary address, the array's first element.
                case 1:
                    address = mList[0];
                    break;
                // Past the others header, position p shows mList[p - 2]; for example position 3
                // shows mList[1] and, with 3 addresses, position 4 shows mList[2].
                default:
                    address = mList[position - 2];
                    break;

            }

            ViewHolder holder;

            // Header rows are inflated here without a holder tag, so a recycled header view
            // arrives with a null tag; in that case a fresh address row is inflated instead of
            // casting a missing holder.
            if (convertView == null || convertView.getTag() == null) {

                holder = new ViewHolder();
                LayoutInflater inflater = mContext.getLayoutInflater();
                row = inflater.inflate(mResource, parent, false);

                holder.name = row.findViewById(R.id.list_address_name);
                holder.info = row.findViewById(R.id.list_address_info);
                holder.postcode = row.findViewById(R.id.list_address_postcode);
                holder.contact = row.findViewById(R.id.list_address_contact);
                holder.email = row.findViewById(R.id.list_address_email);
                holder.pencil = row.findViewById(R.id.editing_pencil);

                row.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }

            // Set on every bind because a recycled row keeps its previous visibility; INVISIBLE
            // keeps the pencil's space so the row layout does not shift between modes.
            holder.pencil.setVisibility(isShowingEditLabels ? View.VISIBLE : View.INVISIBLE);

            holder.tag = position;
            // String.format renders a null first or last name as the text "null".
            holder.name.setText(String.format("%s %s", address.getFirstName(), address.getLastName()));
            holder.info.setText(String.format("%s, %s", address.getStreet(), address.getCity()));

            holder.postcode.setText(getFormattedAddressPostCode(address));

            // The phone line shows only when a number exists; a non-empty prefix gives "+prefix
            // number", e.g. prefix 351 and number 912345678 give "+351 912345678", otherwise the
            // bare number is shown.
            if (address.getNumber() != null && !address.getNumber().isEmpty()) {
                if (address.getPrefix() != null && !address.getPrefix().isEmpty()) {
                    holder.contact.setText("+" + address.getPrefix() + " " + address.getNumber());
                } else {
                    holder.contact.setText(address.getNumber());
                }
                holder.contact.setVisibility(View.VISIBLE);
            } else {
                holder.contact.setVisibility(View.GONE);
            }

            // Visibility is reset in both directions on each bind so a recycled row does not keep
            // the email of an earlier address.
            if (address.getEmail() != null && !address.getEmail().isEmpty()) {
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(address.getEmail());
            } else {
                holder.email.setVisibility(View.GONE);
            }

        } else {

            // Unsectioned mode has no header rows, so positions index the array directly and every
            // recycled view is expected to carry a holder tag.
            AddressModel address = mList[position];

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = mContext.getLayoutInflater();
                row = inflater.inflate(mResource, parent, false);

                holder.name = row.findViewById(R.id.list_address_name);
                holder.info = row.findViewById(R.id.list_address_info);
                holder.postcode = row.findViewById(R.id.list_address_postcode);
                holder.contact = row.findViewById(R.id.list_address_contact);
                holder.email = row.findViewById(R.id.list_address_email);
                holder.pencil = row.findViewById(R.id.editing_pencil);


                row.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }

            holder.tag = position;
            holder.pencil.setVisibility(isShowingEditLabels ? View.VISIBLE : View.INVISIBLE);

            holder.name.setText(String.format("%s %s", address.getFirstName(), address.getLastName()));
            holder.info.setText(String.format("%s, %s", address.getStreet(), address.getCity()));
            holder.postcode.setText(getFormattedAddressPostCode(address));
            if (address.getNumber() != null && !address.getNumber().isEmpty()) {

                if (address.getPrefix() != null && !address.getPrefix().isEmpty()) {
                    holder.contact.setText("+" + address.getPrefix() + " " + address.getNumber());
                } else {
                    holder.contact.setText(address.getNumber());
                }
                holder.contact.setVisibility(View.VISIBLE);
            } else {
                holder.contact.setVisibility(View.GONE);
            }

            if (address.getEmail() != null && !address.getEmail().isEmpty()) {
                holder.email.setVisibility(View.VISIBLE);
                holder.email.setText(address.getEmail());
            } else {
                holder.email.setVisibility(View.GONE);
            }

        }

        return row;
    }

    /**
     * Joins postcode, city and country name with a space before the city and " - " before the
     * country, skipping empty parts; e.g. "1000-001", "Lisbon", "Portugal" give "1000-001 Lisbon -
     * Portugal", and a missing postcode leaves a leading space before the city.
     */
    private String getFormattedAddressPostCode(AddressModel address) {
        if (address == null) {
            return null;
        }

        StringBuilder formattedAddressPostCodeBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(address.getPostcode())) {
            formattedAddressPostCodeBuilder.append(address.getPostcode());
        }

        if (!TextUtils.isEmpty(address.getCity())) {
            formattedAddressPostCodeBuilder.append(" ")
                    .append(address.getCity());
        }

        if (address.getCountry() != null && !TextUtils.isEmpty(address.getCountry().getName())) {
            formattedAddressPostCodeBuilder.append(" - ")
                    .append(address.getCountry().getName());
        }

        return formattedAddressPostCodeBuilder.toString();
    }

    /**
     * Maps a list position to its address with the same offsets as getView; in sectioned mode
     * position 0 gives index -2 and throws ArrayIndexOutOfBoundsException, while position 2
     * returns mList[0].
     */
    public AddressModel getAddress(int index) {
        if (numberOfSections > 0) {
            if (index == 1) {
                return mList[0];
            } else {
                return mList[index - 2];

            }
        }
        return mList[index];
    }

    /**
     * Only changes the flag; the pencil updates when rows are next bound, such as after the caller
     * runs notifyDataSetChanged.
     */
    public void showEditingLabel() {
        isShowingEditLabels = true;
    }

    public void hideEditingLabel() {
        isShowingEditLabels = false;

    }

    /**
     * Cached child views of an address row, stored as the row's tag so rebinding skips
     * findViewById; tag records the position last bound.
     */
    private class ViewHolder {
        public TextView name;
        public TextView info;
        public TextView postcode;
        public TextView contact;
        public TextView email;
        public int tag;
        public View pencil;
    }


}
