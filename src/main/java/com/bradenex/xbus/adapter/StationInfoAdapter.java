/*
 * Binds nearby-station items to rows that show a station name and a distance. It inflates a row
 * only when no recycled view is supplied, caches the two TextViews in a holder stored as the
 * view's tag, and refills them from the item on every call.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.StationInfoItem;

public class StationInfoAdapter extends BaseArrayAdapter<StationInfoItem> {

	public StationInfoAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.nearby_station_list_item, parent, false);

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvDistance = (TextView) convertView
					.findViewById(R.id.tvDistance);

			ViewHolder holder = new ViewHolder();
			holder.setTvDistance(tvDistance).setTvName(tvName);
			// The holder is attached once, at inflation. Later binds of the same recycled view
			// read it back instead of calling findViewById again.
			convertView.setTag(holder);
		}

		StationInfoItem item = getItem(position);

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Both fields are overwritten on every bind, so a recycled row never keeps text from its
		// earlier item.
		holder.getTvDistance().setText(item.getDistance());
		holder.getTvName().setText(item.getStationName());

		return convertView;
	}

	/**
	 * A cache of one row's two TextViews, filled through chained setters that each return the
	 * holder.
	 */
	private class ViewHolder {

		private TextView tvName;
		private TextView tvDistance;

		public TextView getTvName() {
			return tvName;
		}

		public ViewHolder setTvName(TextView tvName) {
			this.tvName = tvName;
			return this;
		}

		public TextView getTvDistance() {
			return tvDistance;
		}

		public ViewHolder setTvDistance(TextView tvDistance) {
			this.tvDistance = tvDistance;
			return this;
		}

	}
}
