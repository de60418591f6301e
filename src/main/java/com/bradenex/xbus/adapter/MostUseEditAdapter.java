/*
 * Shows MostUseEditItem entries as rows with a checkbox and a line name, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each getView sets the checkbox from
 * item.isSelected() and the name from the item.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.MostUseEditItem;

public class MostUseEditAdapter extends BaseArrayAdapter<MostUseEditItem> {
	public MostUseEditAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MostUseEditItem item;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.most_use_edit_list_item, parent, false);
			CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
			TextView tvLineName = (TextView) convertView.findViewById(R.id.tvLineName);
			ViewHolder holder = new ViewHolder();
			holder.setCbSelect(cbSelect).setTvLineName(tvLineName);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		item = getItem(position);
		// Set on every bind so a reused row doesn't keep the previous item's check; no listener is
		// attached to the checkbox here, so this adapter only reads the selection.
		holder.getCbSelect().setChecked(item.isSelected());
		holder.getTvLineName().setText(item.getLineName());
		return convertView;
	}

	/**
	 * Holds one row's checkbox and name view; setters return the holder for chaining in getView.
	 */
	private class ViewHolder {
		private CheckBox cbSelect;
		private TextView tvLineName;

		public CheckBox getCbSelect() {
			return cbSelect;
		}

		public ViewHolder setCbSelect(CheckBox cbSelect) {
			this.cbSelect = cbSelect;
			return this;
		}

		public TextView getTvLineName() {
			return tvLineName;
		}

		public ViewHolder setTvLineName(TextView tvLineName) {
			this.tvLineName = tvLineName;
			return this;
		}
	}
}
