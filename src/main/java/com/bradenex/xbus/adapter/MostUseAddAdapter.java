/*
 * Fills search-result rows with a line name, a station name and a realtime label for each
 * MostUseAddItem. getView inflates the row layout only when no recycled view is given and then
 * caches its three TextViews in a ViewHolder kept as the view's tag. Every call, new or recycled,
 * rebinds all three fields from the item at that position.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.MostUseAddItem;

public class MostUseAddAdapter extends BaseArrayAdapter<MostUseAddItem> {
	public MostUseAddAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MostUseAddItem item;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.line_or_station_search_result_list_item, parent, false);
			TextView tvLineName = (TextView) convertView.findViewById(R.id.tvLineName);
			TextView tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);
			TextView tvRealtime = (TextView) convertView.findViewById(R.id.tvRealtime);
			ViewHolder holder = new ViewHolder();
			holder.setTvLineName(tvLineName).setTvRealtime(tvRealtime).setTvStationName(tvStationName);
			convertView.setTag(holder);
		}
		item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.getTvLineName().setText(item.getLineName());
		holder.getTvStationName().setText(item.getStationName());
		// Items that aren't alive get null, which clears the label a recycled row may still show
		// from its previous item.
		if (item.isAlive())
			holder.getTvRealtime().setText(R.string.realtime_bus);
		else
			holder.getTvRealtime().setText(null);
		return convertView;
	}

	/**
	 * Holds one row's views so a rebind needs no findViewById; setters return the holder so
	 * getView can chain them.
	 */
	private class ViewHolder {
		private TextView tvStationName;
		private TextView tvLineName;
		private TextView tvRealtime;

		public TextView getTvLineName() {
			return tvLineName;
		}

		public ViewHolder setTvLineName(TextView tvLineName) {
			this.tvLineName = tvLineName;
			return this;
		}

		public TextView getTvStationName() {
			return tvStationName;
		}

		public ViewHolder setTvStationName(TextView tvStationName) {
			this.tvStationName = tvStationName;
			return this;
		}

		public TextView getTvRealtime() {
			return tvRealtime;
		}

		public ViewHolder setTvRealtime(TextView tvRealtime) {
			this.tvRealtime = tvRealtime;
			return this;
		}
	}
}
