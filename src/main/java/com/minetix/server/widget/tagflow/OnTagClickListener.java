package com.minetix.server.widget.tagflow;

import android.view.View;

/**
 * Called when a tag of a FlowTagLayout is tapped.
 */
public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
