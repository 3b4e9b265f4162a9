package com.minetix.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for FlowTagLayout: a chip per item showing its text.
 */
public class TagAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mData = new ArrayList<>();

    public TagAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
            AutoUtils.auto(view);
        }
        ((TextView) view.findViewById(R.id.item_tag_text)).setText(String.valueOf(mData.get(position)));
        return view;
    }

    /** Adds the items and refreshes the views. */
    public void onlyAddAll(List<T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }
}
