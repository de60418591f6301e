/*
 * Binds search-history entries to rows with a name and an icon: a star for address-book entries
 * and a history icon otherwise. Each row click starts TransferListActivity_ with the entry as the
 * route's end point. The icon's tag holds the row position, and subclasses read it when they
 * replace the row's click listener.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.TransferListActivity_;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;

public class TransferSearchHistoryAdapter extends
		BaseArrayAdapter<TransferSearchHistoryItem> {

	public TransferSearchHistoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_search_history_item, parent, false);

			// Both views are looked up once at inflation and kept in the holder, which later binds
			// reuse.
			ImageView ivTip = (ImageView) convertView.findViewById(R.id.ivTip);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

			ViewHolder holder = new ViewHolder();
			holder.setIvTip(ivTip).setTvName(tvName);

			convertView.setTag(holder);
		}

		TransferSearchHistoryItem item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The icon is set in both cases so a recycled row never keeps the previous entry's image.
		if (item.isInAddressBook()) {
			holder.getIvTip().setImageResource(R.drawable.star_1);
		} else {
			holder.getIvTip().setImageResource(R.drawable.history);
		}

		holder.getTvName().setText(item.getName());
		// The position is stored on the icon because the row's own tag already holds the
		// ViewHolder, and click handlers need both.
		holder.getIvTip().setTag(position);
		// Subclasses overwrite this listener after calling super.getView.
		convertView.setOnClickListener(new TransferSearchHistoryItemClick());
		return convertView;
	}

	/**
	 * The holder is protected so subclasses can reach ivTip and read the position tag in their own
	 * click handlers.
	 */
	protected class ViewHolder {

		private ImageView ivTip;
		private TextView tvName;

		public ImageView getIvTip() {
			return ivTip;
		}

		public ViewHolder setIvTip(ImageView ivTip) {
			this.ivTip = ivTip;
			return this;
		}

		public TextView getTvName() {
			return tvName;
		}

		public ViewHolder setTvName(TextView tvName) {
			this.tvName = tvName;
			return this;
		}

	}

	private class TransferSearchHistoryItemClick implements
			View.OnClickListener {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The position set during the latest bind identifies the entry this row currently
			// shows.
			int position = (Integer) holder.getIvTip().getTag();

			TransferSearchHistoryItem item = getItem(position);
			// Only the end point's name and coordinates are sent. Nothing is written to history
			// here, since the entry already came from it.
			Intent intent = TransferListActivity_.intent(context).get();
			intent.putExtra("endName", item.getName());
			intent.putExtra("endLongitude", item.getLongitude());
			intent.putExtra("endLatitude", item.getLatitude());
			context.startActivity(intent);
		}

	}
}
