/*
 * Renders each search-history entry as a row from list_search_history_item. The history drawable
 * is set only when a row is first inflated, and the name TextView is stored as the row's tag, so
 * recycled rows skip both lookups and only get new text.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;

/**
 * Lists past line or station searches by name, each with the history icon.
 */
public class SearchHistoryAdapter extends BaseArrayAdapter<String> {

	public SearchHistoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_search_history_item, parent, false);
			ImageView ivTip = (ImageView) convertView.findViewById(R.id.ivTip);
			ivTip.setImageResource(R.drawable.history);
			// The tag is the TextView itself rather than a holder object, which is what the cast
			// below depends on.
			convertView.setTag(convertView.findViewById(R.id.tvName));
		}

		TextView tvName = (TextView) convertView.getTag();
		tvName.setText(getItem(position));

		return convertView;
	}
}
