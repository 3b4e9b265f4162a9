/*
 * Base list adapter holding the context, the data list and an inflater built from that context; it
 * answers count, item and id, so subclasses only bind rows in getView.
 */
package com.minetix.server.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mData; subclasses write getView.
 */
public abstract class NDAdapter<T> extends BaseAdapter {

    protected Context mAct;
    protected List<T> mData;
    protected LayoutInflater mInflater;

    public NDAdapter(Context mAct, List<T> mData) {
        this.mAct = mAct;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(mAct);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }
}
