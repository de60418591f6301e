/*
 * Binds transfer-search results to rows that show a name, an address and a favorite button, and
 * handles two kinds of clicks. Tapping the favorite button toggles the item in the address book:
 * it updates the database, the button image and the item, then raises a shared-preference flag
 * telling TransferFragment to refresh its address count. Tapping the row saves the item to search
 * history and opens TransferListActivity_ with the item as the route's end point. Subclasses reuse
 * this row binding and replace the row listener, relying on the button's tag to hold the row
 * position and on the protected dbManager.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.App;
import com.bradenex.xbus.R;
import com.bradenex.xbus.TransferListActivity_;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.bean.TransferSearchItem;
import com.bradenex.xbus.fragment.TransferFragment;
import com.bradenex.xbus.manager.DatabaseManager;

public class TransferSearchAdapter extends BaseArrayAdapter<TransferSearchItem> {

	/**
	 * The field is protected so that subclass click handlers can write search history through the
	 * same DatabaseManager singleton.
	 */
	protected final DatabaseManager dbManager = DatabaseManager.getInstance();

	public TransferSearchAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.transfer_search_list_item, parent, false);

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			Button btnFavorite = (Button) convertView.findViewById(R.id.btnFavorite);

			ViewHolder holder = new ViewHolder();
			holder.setTvAddress(tvAddress).setTvName(tvName)
					.setBtnFavorite(btnFavorite);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		TransferSearchItem item = getItem(position);
		// The favorite image is chosen on every bind from the item's flag. Without this a recycled
		// row would keep the previous item's star.
		if (item.isInAddressBook()) {
			holder.getBtnFavorite().setBackgroundResource(
					R.drawable.btn_favorite_1);
		} else {
			holder.getBtnFavorite().setBackgroundResource(
					R.drawable.btn_favorite_0);
		}
		holder.getTvAddress().setText(item.getAddress());
		holder.getTvName().setText(item.getName());
		// The row position is stored on the button. Both FavoriteClick and the row click
		// listeners, including those in subclasses, read it back to find the item, so it must be
		// refreshed on each bind.
		holder.getBtnFavorite().setTag(position);
		holder.getBtnFavorite().setOnClickListener(new FavoriteClick());
		// A new listener is attached on every bind. Subclasses replace it after calling
		// super.getView.
		convertView.setOnClickListener(new TransferSearchItemClick());

		return convertView;
	}

	protected class ViewHolder {

		private TextView tvName;
		private TextView tvAddress;
		private Button btnFavorite;

		public TextView getTvName() {
			return tvName;
		}

		public ViewHolder setTvName(TextView tvName) {
			this.tvName = tvName;
			return this;
		}

		public TextView getTvAddress() {
			return tvAddress;
		}

		public ViewHolder setTvAddress(TextView tvAddress) {
			this.tvAddress = tvAddress;
			return this;
		}

		public Button getBtnFavorite() {
			return btnFavorite;
		}

		public ViewHolder setBtnFavorite(Button btnFavorite) {
			this.btnFavorite = btnFavorite;
			return this;
		}

	}

	/**
	 * Toggles address-book membership for the item at the button's tagged position, deciding add
	 * or remove from the item's current flag.
	 */
	private class FavoriteClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			TransferSearchItem item = getItem(position);
			TransferSearchHistoryItem in = new TransferSearchHistoryItem();
			// The record is built with inAddressBook set to true in both branches. Only the
			// database call chosen below differs.
			in.setName(item.getName()).setInAddressBook(true)
					.setAddress(item.getAddress())
					.setLatitude(item.getLatitude())
					.setLongitude(item.getLongitude());
			// Example: an item flagged true gets the empty-star image, is removed from the address
			// book, and then has its flag flipped to false on the line after this block.
			if (item.isInAddressBook()) {
				v.setBackgroundResource(R.drawable.btn_favorite_0);
				dbManager.removeAddressRecord(in);
				showText(R.string.already_delete_from_address_book);
			} else {
				v.setBackgroundResource(R.drawable.btn_favorite_1);
				dbManager.addAddressRecord(in);
				showText(R.string.already_add_to_address_book);
			}
			// The flag is flipped in memory so the next bind and the next tap reflect the new
			// state without reloading the list.
			item.setInAddressBook(!item.isInAddressBook());
			// commit() writes the flag synchronously, which marks the address count as stale so
			// TransferFragment refreshes it.
			App.getAppSharedPreferences().edit()
					.putBoolean(TransferFragment.IS_NEED_TO_REFRESH_ADDRESS_COUNT, true).commit();
		}

	}

	/**
	 * The default row action: it records the choice in search history and starts route planning to
	 * the chosen place.
	 */
	private class TransferSearchItemClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			int position = (Integer) holder.getBtnFavorite().getTag();

			TransferSearchItem item = getItem(position);
			TransferSearchHistoryItem in = new TransferSearchHistoryItem();
			in.setName(item.getName())
					.setInAddressBook(item.isInAddressBook())
					.setAddress(item.getAddress())
					.setLatitude(item.getLatitude())
					.setLongitude(item.getLongitude());
			// The inAddressBook flag is copied from the item, so history keeps the favorite state
			// the item had at the time of the pick.
			dbManager.addTransferSearchHistoryItem(in);

			// Only the end point's name and coordinates are passed. The start point is left for
			// TransferListActivity_ to decide.
			Intent intent = TransferListActivity_.intent(context).get();
			intent.putExtra("endName", item.getName());
			intent.putExtra("endLongitude", item.getLongitude());
			intent.putExtra("endLatitude", item.getLatitude());
			context.startActivity(intent);
		}

	}

}
