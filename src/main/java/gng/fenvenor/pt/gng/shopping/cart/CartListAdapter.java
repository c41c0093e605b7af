/*
 * Binds cart items to list rows, showing each item's name, brand and color, price, quantity, size
 * and thumbnail, and lets the user change quantities or ask for a size change. Each row's views
 * are looked up once into a holder stored as the row's tag, and every holder is also kept in a
 * list so showAllRemoveIcons and hideAllRemoveIcons can switch all inflated rows between the
 * normal mode and the remove mode at once. Quantity clicks change the CartItem in place and report
 * signed price and count deltas to the host through the callback. A second list tracks the
 * overlays of zero-quantity rows so the mode switches can hide them and bring them back.
 */
package gng.fenvenor.pt.gng.shopping.cart;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import gng.fenvenor.pt.gng.R;
import gng.fenvenor.pt.gng.database.Cover;
import gng.fenvenor.pt.gng.discover.collections.model.CollectionItem;
import gng.fenvenor.pt.gng.discover.lookbooks.model.Color;
import gng.fenvenor.pt.gng.shopping.model.Brand;
import gng.fenvenor.pt.gng.shopping.model.CartItem;

import java.util.ArrayList;
import java.util.List;

public class CartListAdapter extends ArrayAdapter<CartItem> {

    /**
     * Lower bound for the remove button: an amount at or below 0 is not decremented further.
     */
    private static final int CART_MIN_ITEM = 0;
    /**
     * Set through setCallback; the add, remove, greyed-out add and picture clicks call it without
     * a null check, so it must be set before rows can be clicked.
     */
    private CartListAdapterCallback mCallback;

    /**
     * An Activity rather than a plain Context, because rows are inflated with its layout inflater
     * and the details list view is looked up from its whole window.
     */
    private Activity mContext;
    private int mResource;
    /**
     * The same list the superclass was given; getCount and getItem are overridden to read this
     * field, and removeItem, clearData and addItems act on it.
     */
    private List<CartItem> mList;
    /**
     * Upper bound checked only by the normal add button.
     */
    private final int mMaxItemAmount;
    /**
     * One holder per inflated row, added at inflation and never removed, so it covers recycled
     * rows as well as visible ones; created lazily in getView.
     */
    private List<ViewHelper> helpers = null;
    /**
     * Overlays of rows whose available item has amount 0, hidden in remove mode and shown again
     * when remove mode ends.
     */
    private List<RelativeLayout> greyedOutContainers = null;
    /**
     * Set by showAllRemoveIcons, cleared by hideAllRemoveIcons, and read by getView so newly bound
     * rows follow the current mode.
     */
    private boolean isShowingRemoveOptions = false;

    /**
     * updateTotalPrice gets a signed price delta and updateTotalItems a signed count delta, e.g.
     * one add on an item whose getPrice is 12.5 gives updateTotalPrice(12.5) and
     * updateTotalItems(1, true).
     */
    public interface CartListAdapterCallback {
        void productImageItemClick(int position);

        void updateTotalPrice(float value);

        void updateTotalItems(int quantity, boolean refreshCart);

        void maxItemReached(int maxItemAmount);

        void sizePressed(final int position, CartItem container);
    }

    /**
     * Constructor
     *
     * @param context  the hosting activity
     * @param resource the row layout resource
     * @param objects  the list of items
     * @param maxItems the maximum amount allowed per item
     */
    public CartListAdapter(Activity context, int resource, List<CartItem> objects, int maxItems) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mList = objects;
        mMaxItemAmount = maxItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CartItem getItem(int position) {
        return mList.get(position);
    }

    public List<CartItem> getCartModels() {
        return this.mList;
    }

    /**
     * Changes the item at position in place; the row's size text only changes on the next getView
     * for that position, and an out-of-range position throws IndexOutOfBoundsException.
     */
    public void updateSelectedArticle(String selectedArticleId, int position, String size, String legSize) {
        mList.get(position).setSelectedArticleId(selectedArticleId);
        mList.get(position).getArticle().setSize(size);
        mList.get(position).getArticle().setLegSize(legSize);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both lists are created on the first bind, so the mode switches rely on getView having
        // run at least once.
        if (helpers == null) {
            helpers = new ArrayList<>();
        }
        if (greyedOutContainers == null) {
            greyedOutContainers = new ArrayList<>();
        }
        final CartItem cartItem = getItem(position);
        ViewHelper helper;
        // New row: each child view is found once and cached in the holder, and the holder joins
        // helpers so the mode switches reach this row.
        if (convertView == null) {
            helper = new ViewHelper();
            convertView = mContext.getLayoutInflater().inflate(mResource, parent, false);
            helper.removeModelIcon = (ImageView) convertView.findViewById(R.id.remove_cart_item_icon);
            helper.removeModelButton = (ImageView) convertView.findViewById(R.id.remove_cart_item_button);
            helper.itemGreyedOut = (ImageView) convertView.findViewById(R.id.remove_cart_item_shadow);
            helper.backgroud = convertView.findViewById(R.id.item_background_overlay);
            helpers.add(helper);
            // Looked up from the activity, not the row, so every holder refers to the same list
            // view.
            helper.bottomList = (ListView) mContext.findViewById(R.id.shopping_cart_details_listview);
            helper.itemColor = (ImageView) convertView.findViewById(R.id.color);
            helper.itemTitle = (TextView) convertView.findViewById(R.id.model_cart_panel_name);
            helper.itemBrand = (TextView) convertView.findViewById(R.id.model_cart_panel_brand_name);
            helper.itemPrice = (TextView) convertView.findViewById(R.id.model_cart_panel_price);
            helper.itemNumItems = (TextView) convertView.findViewById(R.id.model_cart_item_num_items);
            helper.itemSizeContainer = convertView.findViewById(R.id.model_cart_item_size_panel_container);
            helper.itemSize = convertView.findViewById(R.id.model_cart_item_size_text);
            helper.greyedOutContainer = convertView.findViewById(R.id.model_cart_greyed_out_item);
            helper.greyedOutText = convertView.findViewById(R.id.greyed_out_text);
            helper.addItemGreyedOut = convertView.findViewById(R.id.model_cart_item_add_container_greyed_out);
            helper.addItem = convertView.findViewById(R.id.model_cart_item_add_container);
            helper.removeItem = convertView.findViewById(R.id.model_cart_item_remove_container);
            helper.itemPicture = convertView.findViewById(R.id.cart_list_item_row_picture);
            // The tag lets a recycled row skip the findViewById calls above.
            convertView.setTag(helper);
        } else {
            helper = (ViewHelper) convertView.getTag();
        }

        // A row inflated while remove mode is on must be switched too; showAllRemoveIcons walks
        // every holder, including this one, and the availability block below then sets this row's
        // controls again for its item.
        if (isShowingRemoveOptions) {
            showAllRemoveIcons();
        }

        // This row may have shown another item before, so its overlay is tracked again below only
        // for the item it shows now.
        greyedOutContainers.remove(helper.greyedOutContainer);

        // Unavailable items hide their quantity and size controls and show the greyed-out overlay.
        // The flag set here is cleared again when a recycled row later shows an available item.
        if (!cartItem.isAvailable()) {
            helper.itemSizeContainer.setVisibility(View.GONE);
            helper.removeItem.setVisibility(View.GONE);
            helper.addItem.setVisibility(View.GONE);
            helper.itemNumItems.setVisibility(View.GONE);
            helper.greyedOutContainer.setVisibility(View.VISIBLE);
            helper.greyedOutText.setVisibility(View.VISIBLE);
            helper.addItemGreyedOut.setVisibility(View.GONE);
            helper.isDisplayingInexistentItem = true;
        } else {
            helper.isDisplayingInexistentItem = false;
            helper.itemSizeContainer.setVisibility(View.VISIBLE);
            helper.removeItem.setVisibility(View.VISIBLE);
            helper.addItem.setVisibility(View.VISIBLE);
            helper.itemNumItems.setVisibility(View.VISIBLE);
            helper.greyedOutText.setVisibility(View.GONE);
            helper.addItemGreyedOut.setVisibility(View.VISIBLE);
            // Only available items with amount 0 are tracked; their overlay shows unless remove
            // mode is on.
            if (cartItem.getAmount() == 0) {
                greyedOutContainers.add(helper.greyedOutContainer);
            }
            helper.greyedOutContainer.setVisibility(cartItem.getAmount() == 0 && !isShowingRemoveOptions
                    ? View.VISIBLE : View.GONE);
        }

        // Each clickable control carries the holder, so a click handler reaches the row's views
        // from the clicked view.
        helper.addItem.setTag(helper);
        helper.removeItem.setTag(helper);
        helper.addItemGreyedOut.setTag(helper);
        helper.itemSizeContainer.setTag(helper);

        // The listener captures this binding's position; since it is replaced on every getView, a
        // recycled row's buttons act on the item the row now shows.
        helper.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper vh = (ViewHelper) v.getTag();
                CartItem item = mList.get(position);
                // For example with a maximum of 5: amount 4 becomes 5 and is reported, while at 5
                // the host only gets maxItemReached(5) and nothing changes.
                if (item.getAmount() < mMaxItemAmount) {
                    item.incrementAmount();
                    mCallback.updateTotalPrice(item.getPrice());

                    if (item.getAmount() == 0) {
                        mCallback.updateTotalItems(1, true);
                    } else {
                        mCallback.updateTotalItems(1, true);

                    }
                    changeNumItemsWithAnimation(vh, item);
                } else {
                    mCallback.maxItemReached(mMaxItemAmount);
                }
            }
        });

        // Adds one unit from the zero-amount overlay, then hides that overlay so the normal
        // controls show.
        helper.addItemGreyedOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper vh = (ViewHelper) v.getTag();
                CartItem item = mList.get(position);
                item.incrementAmount();
                mCallback.updateTotalPrice(item.getPrice());

                if (item.getAmount() == 0) {
                    mCallback.updateTotalItems(1, true);
                } else {
                    mCallback.updateTotalItems(1, true);
                }
                changeNumItemsWithAnimation(vh, item);
                vh.greyedOutContainer.setVisibility(View.GONE);
            }
        });

        helper.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper vh = (ViewHelper) v.getTag();
                CartItem item = mList.get(position);
                // At amount 0 the press does nothing; from amount 1 the item drops to 0, the host
                // gets a negated price and a count of -1, and the overlay is shown.
                if (item.getAmount() > CART_MIN_ITEM) {
                    item.decrementAmount();
                    mCallback.updateTotalPrice(-item.getPrice());

                    if (item.getAmount() == 0) {
                        mCallback.updateTotalItems(-1, true);
                    } else {
                        mCallback.updateTotalItems(-1, true);
                    }
                    changeNumItemsWithAnimation(vh, item);
                    // cartItem is the item bound with this row; the contains check keeps the
                    // overlay from being tracked twice when the amount reaches 0 more than once.
                    if (cartItem.getAmount() == 0) {
                        vh.greyedOutContainer.setVisibility(View.VISIBLE);
                        if (!greyedOutContainers.contains(vh.greyedOutContainer)) {
                            greyedOutContainers.add(vh.greyedOutContainer);
                        }
                    }
                }
            }
        });

        helper.itemSizeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this click tolerates a missing callback.
                if (mCallback == null) {
                    // no listener attached
                    return;
                }
                ViewHelper vh = (ViewHelper) v.getTag();
                CartItem item = mList.get(position);
                // Pulses the size box, then hands the position and item to the host to choose a
                // size.
                YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(vh.itemSizeContainer);
                mCallback.sizePressed(position, item);
            }
        });

        helper.itemPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.productImageItemClick(position);
            }
        });

        // get single model
        CollectionItem model = cartItem.getArticle().getModel();
        // When the model is missing, the title, brand and color views are not touched.
        if (model != null) {
            helper.itemTitle.setText(model.getName());
            Brand brand = model.getBrand();
            if (brand != null) {

                Color color = model.getColor();
                if (color != null && !TextUtils.isEmpty(color.getName())) {
                    // For example, brand "B" with color "C" shows "B - C"; an empty color name
                    // shows the brand alone.
                    helper.itemBrand.setText(String.format("%s - %s", brand.getName(), color.getName()));
                } else {
                    helper.itemBrand.setText(brand.getName());
                }
            }

            int modelColor = getModelColor(model.getColor());

            // 0 means "no color", so a hex that parses to fully transparent black is shown with
            // the placeholder as if it were missing.
            if (modelColor != 0) {
                // Clears any placeholder image a recycled row left, so the color background is
                // visible.
                helper.itemColor.setImageResource(0);
                helper.itemColor.setBackgroundColor(modelColor);
            } else {
                //reset background color
                helper.itemColor.setBackgroundColor(0);
                helper.itemColor.setImageResource(R.drawable.placeholder_no_color_mini);
            }
        }
        // Two decimals in the default locale, e.g. 12.5 shows "12.50 €" or, in comma-decimal
        // locales, "12,50 €"; a negative price leaves the text as it was.
        if (cartItem.getPrice() >= 0) {
            helper.itemPrice.setText(String.format("%.2f", cartItem.getPrice()) + " €");
        }

        if (cartItem.getAmount() >= 0) {
            // A negative amount leaves the text as it was.
            helper.itemNumItems.setText(cartItem.getAmount() + "");
        }

        if (cartItem.getArticle() != null) {
            YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(helper.itemSize);
            // A null leg size or "0" means none; size "32" with leg size "34" shows "32-34".
            if (cartItem.getArticle().getLegSize() != null && !cartItem.getArticle().getLegSize().equals("0")){
                helper.itemSize.setText(cartItem.getArticle().getSize() + "-" + cartItem.getArticle().getLegSize());
            }else {
                helper.itemSize.setText(cartItem.getArticle().getSize());
            }
        }

        // The cover's main color, or the default background, fills the picture while loading and
        // when there is no thumbnail.
        ColorDrawable background = new ColorDrawable(getBackgroundColor(model != null ? model.getCover() : null));

        // A null model or cover loads null, which Glide answers with the fallback drawable instead
        // of an image.
        Glide.with(mContext)
                .load(model != null && model.getCover() != null
                        ? model.getCover().getThumb() : null)
                .placeholder(background)
                .fallback(background)
                .into(helper.itemPicture);

        return convertView;
    }

    /**
     * Parses the model color, or returns 0 if it is missing or invalid.
     *
     * @param color the color to parse.
     */
    private int getModelColor(Color color) {
        // Missing color or empty hex gives 0; parseColor throws IllegalArgumentException for
        // strings it cannot read, which also gives 0.
        if (color == null || TextUtils.isEmpty(color.getHex())) {
            return 0;
        }

        try {
            return android.graphics.Color.parseColor(color.getHex());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Returns the cover background color used in the product
     * placeholder image, or the default background color.
     *
     * @param cover the cover to retrieve the color
     */
    private int getBackgroundColor(Cover cover) {
        // Missing cover, empty color or an unreadable one all give the default background color
        // from resources.
        if (cover == null || TextUtils.isEmpty(cover.getMainColor())) {
            return ContextCompat.getColor(getContext(), R.color.gng_background_default);
        }

        try {
            return android.graphics.Color.parseColor(cover.getMainColor());
        } catch (IllegalArgumentException e) {
            return ContextCompat.getColor(getContext(), R.color.gng_background_default);
        }
    }

    /**
     * Updates the number of items with animation
     *
     * @param item item definition
     */
    private void changeNumItemsWithAnimation(ViewHelper vh, CartItem item) {
        // The text changes at once; the pulse only draws attention to the count.
        YoYo.with(Techniques.Pulse).duration(200).interpolate(new DecelerateInterpolator()).playOn(vh.itemNumItems);
        vh.itemNumItems.setText(item.getAmount() + "");
    }

    public void setCallback(CartListAdapterCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Needs getView to have run first, since helpers is null until then; greyedOutContainers is
     * null-checked but helpers is not.
     */
    public void showAllRemoveIcons() {
        isShowingRemoveOptions = true;
        for (ViewHelper helper : helpers) {
            helper.removeModelIcon.setVisibility(View.VISIBLE);
            helper.removeModelButton.setVisibility(View.GONE);
            helper.itemGreyedOut.setVisibility(View.VISIBLE);
            helper.greyedOutText.setVisibility(View.GONE);
            helper.backgroud.setVisibility(View.GONE);
            helper.itemSizeContainer.setVisibility(View.VISIBLE);
            helper.removeItem.setVisibility(View.VISIBLE);
            helper.addItem.setVisibility(View.VISIBLE);
            helper.itemNumItems.setVisibility(View.VISIBLE);
            helper.greyedOutContainer.setVisibility(View.GONE);
        }
        if (greyedOutContainers != null) {
            for (RelativeLayout container : greyedOutContainers) {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds each row from isDisplayingInexistentItem, then shows the tracked zero-amount
     * overlays again; like showAllRemoveIcons, it needs getView to have run first.
     */
    public void hideAllRemoveIcons() {
        isShowingRemoveOptions = false;
        for (ViewHelper helper : helpers) {
            helper.removeModelIcon.setVisibility(View.GONE);
            helper.removeModelButton.setVisibility(View.GONE);
            helper.itemGreyedOut.setVisibility(View.GONE);
            helper.greyedOutText.setVisibility(View.VISIBLE);
            helper.backgroud.setVisibility(View.VISIBLE);
            if (helper.isDisplayingInexistentItem) {
                helper.itemSizeContainer.setVisibility(View.GONE);
                helper.removeItem.setVisibility(View.GONE);
                helper.addItem.setVisibility(View.GONE);
                helper.itemNumItems.setVisibility(View.GONE);
                helper.greyedOutContainer.setVisibility(View.VISIBLE);
                helper.greyedOutText.setVisibility(View.VISIBLE);
                helper.addItemGreyedOut.setVisibility(View.GONE);
            } else {
                helper.itemSizeContainer.setVisibility(View.VISIBLE);
                helper.removeItem.setVisibility(View.VISIBLE);
                helper.addItem.setVisibility(View.VISIBLE);
                helper.itemNumItems.setVisibility(View.VISIBLE);
                helper.greyedOutContainer.setVisibility(View.GONE);
                helper.greyedOutText.setVisibility(View.GONE);
                helper.addItemGreyedOut.setVisibility(View.VISIBLE);
            }
        }
        if (greyedOutContainers != null) {
            for (RelativeLayout container : greyedOutContainers) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Later items shift down one position; listeners bound before the removal keep their old
     * positions until rows are bound again.
     */
    public void removeItem(int position) {
        mList.remove(position);
    }

    public void clearData() {
        // Empties the list the adapter and its superclass share.
        mList.clear();
    }

    public void addItems(List<CartItem> cartItems) {
        // Replaces only this field, so getCount and getItem read the new list while the superclass
        // keeps the list it was constructed with.
        mList = cartItems;
    }

    /**
     * Cached child views of one row, shared by the row tag, the click tags and the helpers list.
     */
    private class ViewHelper {
        public ImageView removeModelButton;
        public ImageView removeModelIcon;
        public ImageView itemColor;
        public TextView itemSize;
        public TextView itemTitle;
        public TextView itemBrand;
        public TextView itemPrice;
        public TextView itemNumItems;
        public RelativeLayout itemSizeContainer;
        public RelativeLayout addItem;
        public RelativeLayout addItemGreyedOut;
        public RelativeLayout removeItem;
        public RelativeLayout greyedOutContainer;
        public ImageView itemPicture;
        public ImageView itemGreyedOut;
        public ListView bottomList;

        public TextView greyedOutText;
        public View backgroud;

        /**
         * True while the row shows an unavailable item; hideAllRemoveIcons uses it to restore the
         * row's controls.
         */
        public boolean isDisplayingInexistentItem = false;
    }
}
