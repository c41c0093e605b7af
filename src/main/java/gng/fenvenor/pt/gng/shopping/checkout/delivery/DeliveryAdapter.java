/*
 * Fills a list with delivery methods and decides per row whether it can be chosen. The method with
 * id 1 is treated as mail delivery and is always selectable. Every other method is greyed out,
 * disabled and left without a click handler unless store delivery is allowed. Rows reuse recycled
 * views through a ViewHolder kept in the view's tag. A selectable row reports its DeliveryMethod
 * to OnDeliveryMethodClicked.
 */
package gng.fenvenor.pt.gng.shopping.checkout.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.DeliveryMethod;
import gng.fenvenor.pt.gng.utils.DrawableUtils;

import java.util.ArrayList;

public class DeliveryAdapter extends ArrayAdapter<DeliveryMethod> {

    /**
     * Kept alongside the superclass copy so getCount and getItem read this exact list and a null
     * list can be handled.
     */
    private ArrayList<DeliveryMethod> mData;

    public interface OnDeliveryMethodClicked {
        void onDeliveryMethodClicked(DeliveryMethod method);
    }

    private OnDeliveryMethodClicked mListener;

    /**
     * When false, only the mail method (id 1) stays selectable.
     */
    private boolean mAllowStoreDelivery;

    public DeliveryAdapter(Context mContext, ArrayList<DeliveryMethod> mData, OnDeliveryMethodClicked listener, boolean allowStoreDelivery) {
        super(mContext, R.layout.list_item_delivery_type, mData);
        this.mData = mData;
        this.mListener = listener;
        this.mAllowStoreDelivery = allowStoreDelivery;
    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter instead of a NullPointerException.
        if(mData == null) {
            return 0;
        }

        return mData.size();
    }

    @Override
    public DeliveryMethod getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final View finalView;

        // A new row is inflated only when there is no recycled view. Otherwise the holder saved in
        // the tag avoids repeated findViewById calls.
        if(convertView == null) {
            holder = new ViewHolder();
            finalView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_delivery_type, parent, false);

            holder.name = (TextView) finalView.findViewById(R.id.name);
            holder.arrow = (ImageView) finalView.findViewById(R.id.arrow);

            finalView.setTag(holder);
        }
        else {
            finalView = convertView;
            holder = (ViewHolder) finalView.getTag();
        }

        final DeliveryMethod item = getItem(position);

        holder.name.setText(item.getName());

        int colorBlack = ContextCompat.getColor(getContext(), android.R.color.black);
        int colorGrey = ContextCompat.getColor(getContext(), R.color.my_gng_expired_vouchers_text_grey);

        // The id is the only thing that tells mail delivery from store delivery here.
        boolean isDeliveryMethodByMail = (item.getId() == 1);

        // Example: with mAllowStoreDelivery false, a method with id 2 gets grey text and a grey
        // arrow, while id 1 stays black.
        holder.name.setTextColor(!mAllowStoreDelivery && !isDeliveryMethodByMail ? colorGrey : colorBlack);
        DrawableUtils.setBackground(DrawableUtils.tintDrawable(holder.arrow.getBackground(),
                (!mAllowStoreDelivery && !isDeliveryMethodByMail) ? colorGrey : colorBlack), holder.arrow);

        // Disabled rows also get no click listener below, so they do not report clicks.
        finalView.setEnabled((mAllowStoreDelivery || isDeliveryMethodByMail));

        if(mAllowStoreDelivery || isDeliveryMethodByMail) {
            finalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDeliveryMethodClicked(item);
                }
            });
        }
        return finalView;
    }

    private class ViewHolder {
        private TextView name;
        private ImageView arrow;
    }
}
