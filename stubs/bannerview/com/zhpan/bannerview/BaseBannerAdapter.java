/*
 * Stand-in for the page adapter base of the banner library com.zhpan.bannerview, which no registry
 * here serves. Only the members the app uses.
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import banner.BaseBannerHolder;

/**
 * Makes one banner page per item of the list that BannerViewPager gives it: inflates the layout
 * getPageLayout(viewType), wraps it with createPageHolder(..) and fills it with bindPage(..).
 */
public abstract class BaseBannerAdapter<T, VH extends BaseBannerHolder<T>> extends RecyclerView.Adapter<VH> {

    List<T> data = new ArrayList<>();

    /** Layout resource of a page of this view type. */
    public abstract int getPageLayout(int viewType);

    /** Holder for a page view inflated from getPageLayout(viewType). */
    public abstract VH createPageHolder(@NonNull ViewGroup parent, View itemView, int viewType);

    /** Fills holder with data, the item at position of pageSize items. */
    public abstract void bindPage(VH holder, T data, int position, int pageSize);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getPageLayout(viewType), parent, false);
        return createPageHolder(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindPage(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
