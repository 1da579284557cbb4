// Stand-in for the AppLovin MAX SDK (com.applovin): wraps a RecyclerView adapter and, once loadAds
// is called, shows native ads among its items where the ad placer puts them.
package com.applovin.mediation.nativeAds.adPlacer;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdImpl;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MaxRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_VIEW_TYPE = -0x4d4158;

    private final RecyclerView.Adapter original;
    private final Activity activity;
    private final MaxAdPlacer adPlacer;
    private final Map<Integer, MaxAd> paidAds = new HashMap<>();
    private List<Integer> adPositions = new ArrayList<>();
    private MaxAdPlacer.Listener listener;
    private boolean adsLoaded;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            placeAds();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public MaxRecyclerAdapter(MaxAdPlacerSettings settings, RecyclerView.Adapter original, Activity activity) {
        this.original = original;
        this.activity = activity;
        this.adPlacer = new MaxAdPlacer(settings);
        setHasStableIds(original.hasStableIds());
        original.registerAdapterDataObserver(observer);
    }

    public void setListener(MaxAdPlacer.Listener listener) {
        this.listener = listener;
    }

    public MaxAdPlacer getAdPlacer() {
        return adPlacer;
    }

    public void loadAds() {
        adsLoaded = true;
        placeAds();
        notifyDataSetChanged();
        if (listener != null) {
            for (int position : new ArrayList<>(adPositions)) {
                paidAds.remove(position);
                listener.onAdLoaded(position);
            }
        }
    }

    public void destroy() {
        original.unregisterAdapterDataObserver(observer);
        adsLoaded = false;
        adPositions = new ArrayList<>();
        paidAds.clear();
        listener = null;
    }

    private void placeAds() {
        List<Integer> old = adPositions;
        adPositions = adsLoaded ? adPlacer.positionsFor(original.getItemCount()) : new ArrayList<>();
        for (int position : old) {
            if (!adPositions.contains(position)) {
                paidAds.remove(position);
                if (listener != null) {
                    listener.onAdRemoved(position);
                }
            }
        }
    }

    private int originalPosition(int position) {
        int ads = 0;
        for (int adPosition : adPositions) {
            if (adPosition < position) {
                ads++;
            }
        }
        return position - ads;
    }

    @Override
    public int getItemCount() {
        return original.getItemCount() + adPositions.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (adPositions.contains(position)) {
            return AD_VIEW_TYPE;
        }
        return original.getItemViewType(originalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (adPositions.contains(position)) {
            return Long.MIN_VALUE + position;
        }
        return original.getItemId(originalPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_VIEW_TYPE) {
            MaxNativeAdView view = new MaxNativeAdView(adPlacer.getBinder(), activity);
            view.setLayoutParams(new RecyclerView.LayoutParams(adPlacer.getAdWidth(),
                    adPlacer.getAdHeight() == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : adPlacer.getAdHeight()));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (adPositions.contains(position)) {
            if (!paidAds.containsKey(position)) {
                MaxAd ad = new MaxAdImpl(MaxAdFormat.NATIVE, adPlacer.getAdUnitId(), 0);
                paidAds.put(position, ad);
                if (listener != null) {
                    listener.onAdRevenuePaid(ad);
                }
            }
            return;
        }
        original.onBindViewHolder(holder, originalPosition(position));
    }
}
