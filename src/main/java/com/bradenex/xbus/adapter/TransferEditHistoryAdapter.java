/*
 * Adapts the search-history list for a screen that edits a transfer endpoint. A row click returns
 * the entry's name and coordinates to the calling activity and finishes it, without touching the
 * database.
 */
package com.bradenex.xbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradenex.xbus.bean.TransferSearchHistoryItem;

public class TransferEditHistoryAdapter extends TransferSearchHistoryAdapter {

	public TransferEditHistoryAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new TransferEditHistoryItemClick());
		return view;
	}

	private class TransferEditHistoryItemClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The tip icon's tag is refreshed with the row position on every bind by the base
			// adapter.
			int position = (Integer) holder.getIvTip().getTag();

			TransferSearchHistoryItem item = getItem(position);

			// The click throws ClassCastException if the adapter's context is not an Activity.
			Activity activity = (Activity) context;
			Intent intent = new Intent();
			intent.putExtra("name", item.getName());
			intent.putExtra("longitude", item.getLongitude());
			intent.putExtra("latitude", item.getLatitude());
			// The result must be set before finish() so the caller sees RESULT_OK with these
			// extras.
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
		}
	}
}
