/*
 * Adapts the search-history list for a screen that picks an address. Rows are bound by
 * TransferSearchHistoryAdapter, and each row's click listener is replaced by one that returns the
 * chosen entry's name, coordinates and address to the calling activity and finishes it. Unlike the
 * search-result variant, nothing is written to the database, because the entry is already in
 * history.
 */
package com.bradenex.xbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradenex.xbus.bean.TransferSearchHistoryItem;

public class SetAddressHistoryAdapter extends TransferSearchHistoryAdapter {

	private final Activity activity;

	public SetAddressHistoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
		// The cast throws if the context is not an Activity. The listener needs it to deliver the
		// result.
		activity = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// This overrides the listener set in super.getView, which would start the route list
		// instead.
		view.setOnClickListener(new SetAddressHistoryItemClick());
		return view;
	}

	private class SetAddressHistoryItemClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The tip icon's tag holds the row position, and the base getView refreshes it on each
			// bind.
			int position = (Integer) holder.getIvTip().getTag();
			
			TransferSearchHistoryItem item = getItem(position);
			Intent intent = new Intent();
			String name = item.getName();
			String address = item.getAddress();
			int longitude = item.getLongitude();
			int latitude = item.getLatitude();
			intent.putExtra("name", name);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			intent.putExtra("address", address);
			// The result is set before finish() so the caller gets these extras with RESULT_OK.
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
		}

	}
}
