/*
 * Binds AddressItem beans into rows of a favourite-address list and reuses each inflated row
 * through a ViewHolder kept in the view's tag. A row whose item is in editing mode shows a
 * checkbox that mirrors the item's selected flag and hides the tip icon. Outside editing mode the
 * icon shows and the checkbox is hidden. Name and address text are set on every call, whatever the
 * mode.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.AddressItem;

public class AddressAdapter extends BaseArrayAdapter<AddressItem> {


	public AddressAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a fresh row is inflated; recycled rows fetch the holder
		// from the tag, so the tag must always hold this adapter's ViewHolder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.favorite_address_list_item, parent, false);
			CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
			ImageView ivTip = (ImageView) convertView.findViewById(R.id.ivTip);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			ViewHolder holder = new ViewHolder();
			holder.setCbSelect(cbSelect).setIvTip(ivTip).setTvAddress(tvAddress).setTvName(tvName);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AddressItem item = getItem(position);
		if (item.isEditing()) {
			holder.getIvTip().setVisibility(View.GONE);
			holder.getCbSelect().setVisibility(View.VISIBLE);
			// Both checked states are set explicitly because a recycled row may still carry the
			// checkbox state of a different item.
			if (item.isSelected()) {
				holder.getCbSelect().setChecked(true);
			} else {
				holder.getCbSelect().setChecked(false);
			}
		} else {
			// The checkbox is hidden but its checked state is left as is; it is set again the next
			// time the row is bound in editing mode.
			holder.getIvTip().setVisibility(View.VISIBLE);
			holder.getCbSelect().setVisibility(View.GONE);
		}
		
		holder.getTvAddress().setText(item.getAddress());
		holder.getTvName().setText(item.getName());
		
		return convertView;
	}
	
	/**
	 * Setters return the holder itself so getView can fill all four views in one chained call.
	 */
	protected class ViewHolder {
		private CheckBox cbSelect;
		private ImageView ivTip;
		private TextView tvName;
		private TextView tvAddress;
		
		public CheckBox getCbSelect() {
			return cbSelect;
		}
		public ViewHolder setCbSelect(CheckBox cbSelect) {
			this.cbSelect = cbSelect;
			return this;
		}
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
		public TextView getTvAddress() {
			return tvAddress;
		}
		public ViewHolder setTvAddress(TextView tvAddress) {
			this.tvAddress = tvAddress;
			return this;
		}
	}

}
