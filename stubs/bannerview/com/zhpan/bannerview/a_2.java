/*
 * Stand-in for the page adapter base of the banner library com.zhpan.bannerview, which no registry
 * here serves. Only the members the app uses, under the names the app uses (g, e, j).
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
 * g(viewType), wraps it with e(..) and fills it with j(..).
 */
public abstract class a_2<T, VH extends BaseBannerHolder<T>> extends RecyclerView.Adapter<VH> {

    List<T> data = new ArrayList<>();

    /** Layout resource of a page of this view type. */
    public abstract int g(int viewType);

    /** Holder for a page view inflated from g(viewType). */
    public abstract VH e(@NonNull ViewGroup parent, View itemView, int viewType);

    /** Fills holder with data, the item at position of pageSize items. */
    public abstract void j(VH holder, T data, int position, int pageSize);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(g(viewType), parent, false);
        return e(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        j(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
