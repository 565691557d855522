/*
 * Stand-in for StickyListHeadersAdapter of the StickyListHeaders library, old 1.x package
 * (com.emilsjolander.components.stickylistheaders), which no package registry serves.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped in sections: rows next to each other with the same header
 * id share one header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
