/*
 * Adapter that interleaves two kinds of rows: items at even positions and the links between
 * neighbouring items at odd positions. add appends an item and, when an item already exists, first
 * asks the subclass for a link from the previous last item to the new one, so n items (n ≥ 1) come
 * with n − 1 links. Position mapping then routes each row to the subclass's item or link creation
 * and binding hooks.
 */
package com.ralranix.agri.rtkbasesetting.widget.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 把两个项目用一定的逻辑关联，变成一个连接对象。适用于同时需要Add事件
 * 例如一个移动轨迹类，GPS坐标与连接线是完全不同的两个对象，但是总是需要
 * 两个连贯的GPS坐标来获取中间的点。
 */
public abstract class LinkAdapter<ITEM, LINK> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so it cannot collide with the default view type 0 that items get from the base
     * adapter.
     */
    private final int LINK_VIEW_TYPE = -1;

    private List<ITEM> items = new ArrayList<>();
    private List<LINK> links = new ArrayList<>();


    @Override
    public int getItemCount() {
        // With three items and two links this is 5: item, link, item, link, item.
        return items.size() + links.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Odd rows are links: rows 1 and 3 in the five-row example.
        if (position % 2 == 1)
            return this.LINK_VIEW_TYPE;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != LINK_VIEW_TYPE)
            onBindItemViewHolder(holder, getItemPosition(position));
        else
            onBindLinkViewHolder(holder, getLinkPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != LINK_VIEW_TYPE)
            return onCreateItemViewHolder(viewGroup);
        else
            return onCreateLinkViewHolder(viewGroup);
    }


    public void add(ITEM item) {
        if (!items.isEmpty()) {
            ITEM src = items.get(items.size() - 1);
            LINK link = onCreateLink(src, item);
            links.add(link);
        }
        items.add(item);
    }

    /**
     * 获取Item的索引
     */
    private int getItemPosition(int position) {
        // Row 4 maps to item 2.
        return position / 2;
    }

    /**
     * 获取连接的索引
     */
    private int getLinkPosition(int position) {
        // Row 3 maps to link 1, the link between items 1 and 2.
        return (position - 1) / 2;
    }

    protected abstract LINK onCreateLink(ITEM src, ITEM dst);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    protected abstract RecyclerView.ViewHolder onCreateLinkViewHolder(ViewGroup parent);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    protected abstract void onBindLinkViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}
