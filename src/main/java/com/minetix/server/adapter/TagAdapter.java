/*
 * Renders each item as a tag chip whose text is String.valueOf(item), so any T with a readable
 * toString works and a null item shows as "null". The adapter starts with its own empty list and
 * gains items only through onlyAddAll.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for FlowTagLayout: a chip per item showing its text.
 */
public class TagAdapter<T> extends NDAdapter<T> {

    public TagAdapter(Context context) {
        super(context, new ArrayList<T>());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_tag, parent, false);
            AutoUtils.auto(view);
        }
        ((TextView) view.findViewById(R.id.item_tag_text)).setText(String.valueOf(mData.get(position)));
        return view;
    }

    /** Adds the items and refreshes the views. */
    public void onlyAddAll(List<T> items) {
        // Items are appended, not replaced, so passing the same list twice shows each item twice.
        mData.addAll(items);
        notifyDataSetChanged();
    }
}
