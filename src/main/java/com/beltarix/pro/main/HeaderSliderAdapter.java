/*
 * Feeds a ViewPager with header pages built from a mutable list of HeaderItem. Each item's
 * HeaderType picks the layout in instantiateItem: MESSAGE shows only its text, and LOADING shows a
 * fixed loading view. Every other type fills the value, unit, description and button label, and
 * forwards button taps with the item's type to the OnBoostClick listener. addItem and reset change
 * the shared list and notify the pager. getItemPosition forces every page to be rebuilt after each
 * change.
 */
package com.beltarix.pro.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beltarix.pro.R;

import java.util.List;

public class HeaderSliderAdapter extends PagerAdapter {

    /**
     * Receives the HeaderType of the page whose button was tapped; only normal pages have a
     * button.
     */
    public interface OnBoostClick {
        void onClick(HeaderType type);
    }

    /**
     * MESSAGE and LOADING each get their own layout; all other values share the normal header
     * layout.
     */
    public enum HeaderType {
        MESSAGE,
        JUNK_CLEANER,
        SPEED_BOOSTER,
        CPU_COOLER,
        BATTERY_SAVER,
        NOTIFICATIONS_CLEANER,
        DUPLICATED_PHOTOS,
        LARGE_FILES,
        LOADING
    }

    public static class HeaderItem {

        private String text; // Main text(Scanned value, extra items, all cleaned etc)
        private String subText; // Small value(MB, GB)
        private String description; // Sub text(MB to Scan, opted out, boost etc)
        /**
         * Label of the action button, shown only by the normal layout.
         */
        private String btnText;
        private HeaderType type; // ID header. Some header items need to process with specific actions which are created only for them.

        public HeaderItem(String text, String subText, String description, String btnText, HeaderType type) {
            this.text = text;
            this.subText = subText;
            this.description = description;
            this.btnText = btnText;
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSubText() {
            return subText;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        public HeaderType getType() {
            return type;
        }

        public void setType(HeaderType type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    private List<HeaderItem> mData;
    private OnBoostClick mClickListener;

    /**
     * The list is kept by reference, not copied, so addItem and reset also change the caller's
     * list, which must be mutable.
     */
    public HeaderSliderAdapter(List<HeaderItem> data, OnBoostClick listener) {
        this.mData = data;
        mClickListener = listener;
    }

    public void addItem(final HeaderItem item) {
        mData.add(item);
        HeaderSliderAdapter.this.notifyDataSetChanged();
    }

    public void reset() {
        mData.clear();
        HeaderSliderAdapter.this.notifyDataSetChanged();
    }

    /**
     * True only when the list is non-empty and its first item is a MESSAGE page; an empty list
     * counts as not optimized.
     */
    public boolean isFullyOptimized() {
        return !mData.isEmpty() && mData.get(0).type == HeaderType.MESSAGE;
    }

    /**
     * Falls back to MESSAGE for a null or empty list; otherwise position must be within the list's
     * range.
     */
    HeaderType getItemType(int position) {
        return (mData == null || mData.isEmpty()) ? HeaderType.MESSAGE : mData.get(position).type;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mData.get(position).type == HeaderType.MESSAGE) {// if header view item is all cleaned, need to display only one text
            View viewItem = inflater.inflate(R.layout.item_header_slider_all_cleaned, null);
            TextView message = viewItem.findViewById(R.id.message);

            message.setText(mData.get(position).text);
            ((ViewPager) container).addView(viewItem);

            return viewItem;
        } else if (mData.get(position).type == HeaderType.LOADING) {
            View viewItem = inflater.inflate(R.layout.item_header_slider_loading, null);

            ((ViewPager) container).addView(viewItem);
            return viewItem;
        } else {// display the normal header view item
            View viewItem = inflater.inflate(R.layout.item_header_slider, null);
            TextView boostValue = viewItem.findViewById(R.id.boostValue);
            TextView boostName = viewItem.findViewById(R.id.boostName);
            TextView boostDescription = viewItem.findViewById(R.id.boostDescription);
            View btnBoost = viewItem.findViewById(R.id.btnBoost);
            TextView btnBoostText = viewItem.findViewById(R.id.btnBoostText);

            boostValue.setText(mData.get(position).text);
            boostName.setText(mData.get(position).subText);
            boostDescription.setText(mData.get(position).description);
            btnBoostText.setText(mData.get(position).btnText);

            // The listener reads the item at click time, so after the list changes it reports
            // whatever type then sits at this position. With a null listener, a tap does nothing.
            btnBoost.setOnClickListener(view -> {
                if(mClickListener != null)
                    mClickListener.onClick(mData.get(position).type);
            });

            ((ViewPager) container).addView(viewItem);

            return viewItem;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and recreate every page on
     * notifyDataSetChanged, instead of keeping the pages it already built.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // For not to have caching while updating the data
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough to match them.
        return view == object;
    }
}
