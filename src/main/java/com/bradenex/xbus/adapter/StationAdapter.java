/*
 * Shows a list of plain station names by reusing the line-or-station search row layout with its
 * line-name and realtime fields hidden.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;

public class StationAdapter extends BaseArrayAdapter<String> {

	public StationAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.line_or_station_search_result_list_item, parent,
					false);

			TextView tvLineName = (TextView) convertView.findViewById(R.id.tvLineName);
			TextView tvRealtime = (TextView) convertView.findViewById(R.id.tvRealtime);
			// These fields are hidden only when the row is inflated. Nothing else in this adapter
			// makes them visible again, so recycled rows stay hidden too.
			tvLineName.setVisibility(View.GONE);
			tvRealtime.setVisibility(View.GONE);

			TextView tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);

			// The tag stores the station TextView itself rather than a holder object, because it
			// is the only view updated on each bind.
			convertView.setTag(tvStationName);
		}

		TextView tvStationName = (TextView) convertView.getTag();

		tvStationName.setText(getItem(position));

		return convertView;
	}
}
