/*
 * Binds LineItem beans into a search-result row layout that also holds a station-name field,
 * showing only the line name and a realtime label. The station field is hidden once when the row
 * is inflated. The realtime label gets its string only when the item reports itself alive.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.LineItem;

public class LineAdapter extends BaseArrayAdapter<LineItem> {

	public LineAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.line_or_station_search_result_list_item, parent, false);
			
			TextView tvLineName = (TextView) convertView.findViewById(R.id.tvLineName);
			TextView tvRealtime = (TextView) convertView.findViewById(R.id.tvRealtime);
			TextView tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);
			// getView never makes this view visible again, so rows recycled within this adapter
			// keep it hidden without resetting it on each bind.
			tvStationName.setVisibility(View.GONE);
			
			ViewHolder holder = new ViewHolder();
			holder.setTvLineName(tvLineName).setTvRealtime(tvRealtime);
			convertView.setTag(holder);
		}
		
		LineItem item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.getTvLineName().setText(item.getLineName());
		if (item.isAlive()) {
			holder.getTvRealtime().setText(R.string.realtime_bus);			
		} else {
			// Clearing with null matters for recycled rows: a row that last showed a live line
			// would otherwise keep the realtime label.
			holder.getTvRealtime().setText(null);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView tvLineName;
		private TextView tvRealtime;

		public TextView getTvLineName() {
			return tvLineName;
		}

		public ViewHolder setTvLineName(TextView tvLineName) {
			this.tvLineName = tvLineName;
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
