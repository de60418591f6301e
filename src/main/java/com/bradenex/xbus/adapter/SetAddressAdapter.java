/*
 * Adapts the transfer-search result list for a screen that picks an address and hands it back
 * instead of planning a route. Rows are bound by TransferSearchAdapter, and then each row's click
 * listener is swapped for one that saves the chosen place to search history, puts its name,
 * coordinates and address into a result Intent, and finishes the host activity. The adapter must
 * be created with an Activity as its context.
 */
package com.bradenex.xbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.bean.TransferSearchItem;

public class SetAddressAdapter extends TransferSearchAdapter {

	private final Activity activity;

	public SetAddressAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		// The cast fails with ClassCastException when the context is not an Activity. The
		// reference is kept so the click listener can set the result and close the screen.
		activity = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// This replaces the row listener that super.getView just installed, which would open the
		// route list. Only one click listener can be registered per view, so only this one runs.
		view.setOnClickListener(new SetAddressItemClick());
		return view;
	}

	private class SetAddressItemClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The position is read from the favorite button's tag because super.getView rewrites
			// that tag on every bind. A recycled row therefore always points at the item it
			// currently shows.
			int position = (Integer) holder.getBtnFavorite().getTag();

			TransferSearchItem item = getItem(position);
			TransferSearchHistoryItem in = new TransferSearchHistoryItem();
			in.setName(item.getName())
					.setInAddressBook(item.isInAddressBook())
					.setAddress(item.getAddress())
					.setLatitude(item.getLatitude())
					.setLongitude(item.getLongitude());
			// The pick is stored in search history first, so it appears among the recent entries
			// next time.
			dbManager.addTransferSearchHistoryItem(in);

			Intent intent = new Intent();
			String name = item.getName();
			String address = item.getAddress();
			int longitude = item.getLongitude();
			int latitude = item.getLatitude();
			intent.putExtra("name", name);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			intent.putExtra("address", address);
			// The result has to be set before finish() so the calling activity receives it along
			// with RESULT_OK.
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
		}
	}

}
