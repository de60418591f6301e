/*
 * Adapts the transfer-search result list for a screen that edits a transfer endpoint. Rows are
 * bound by TransferSearchAdapter, and each row click saves the item to search history and returns
 * its name and coordinates to the calling activity, which is then finished. No address extra is
 * put in the result.
 */
package com.bradenex.xbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.bean.TransferSearchItem;

public class TransferEditAdapter extends TransferSearchAdapter {

	public TransferEditAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new TransferEditItemClick());
		return view;
	}

	private class TransferEditItemClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The position comes from the favorite button's tag, which the base getView resets on
			// every bind.
			int position = (Integer) holder.getBtnFavorite().getTag();

			TransferSearchItem item = getItem(position);
			TransferSearchHistoryItem in = new TransferSearchHistoryItem();
			in.setName(item.getName())
					.setInAddressBook(item.isInAddressBook())
					.setAddress(item.getAddress())
					.setLatitude(item.getLatitude())
					.setLongitude(item.getLongitude());
			// The pick is recorded in search history before the screen closes.
			dbManager.addTransferSearchHistoryItem(in);

			// The inherited context is cast on each click, so it must be an Activity or the click
			// throws ClassCastException.
			Activity activity = (Activity) context;
			Intent intent = new Intent();
			intent.putExtra("name", item.getName());
			intent.putExtra("longitude", item.getLongitude());
			intent.putExtra("latitude", item.getLatitude());
			// setResult must come before finish() for the caller to receive these extras.
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
		}
	}

}
