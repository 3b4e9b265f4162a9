/*
 * Binds each Message in the list to one row showing its devices and content; the list reference is
 * the caller's, passed through NDAdapter, so changes to it appear after notifyDataSetChanged.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.Message;
import com.minetix.server.utils.AutoUtils;

import java.util.List;

/**
 * Adapter for the message list: a row per message with its devices and content.
 */
public class MainAdapter extends NDAdapter<Message> {

    public MainAdapter(Context mAct, List<Message> mData) {
        super(mAct, mData);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; only a newly inflated row is passed to AutoUtils,
        // which also remembers scaled views and would skip it.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_main_list, viewGroup, false);
            AutoUtils.auto(view);
        }
        Message message = mData.get(position);
        ((TextView) view.findViewById(R.id.item_main_devices)).setText(message.devices);
        ((TextView) view.findViewById(R.id.item_main_content)).setText(message.content);
        return view;
    }
}
