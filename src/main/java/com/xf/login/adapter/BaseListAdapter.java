/*
 * Abstract BaseAdapter over a List it holds by reference: count and items are read live from that
 * list, so changes made to the same list show after notifyDataSetChanged.
 */
package com.xf.login.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：直接使用传入的 List（对话框会重新填充它后调用 notifyDataSetChanged）
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> list;

    public BaseListAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items are reordered.
        return position;
    }
}
