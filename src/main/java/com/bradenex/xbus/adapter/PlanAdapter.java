/*
 * Renders a transfer plan as list rows whose layout depends on each PlanItem's type: start point,
 * end point, a line step or a route segment. Line titles and route segments are HTML turned into
 * styled text with Html.fromHtml. Line titles whose lineType is 0 become tappable and open
 * LineDetailActivity for the line named in the title.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.LineDetailActivity;
import com.bradenex.xbus.LineDetailActivity_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.PlanItem;

public class PlanAdapter extends BaseArrayAdapter<PlanItem> {
	public PlanAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a fresh view, since the four types use
		// different layouts.
		View view;
		PlanItem item = getItem(position);
		// Any type other than start, end and line is shown as a route segment.
		if (item.getType() == PlanItem.TYPE_START) {
			view = layoutInflater.inflate(R.layout.transfer_detail_start_point_list_item, parent, false);
			TextView tvStart = (TextView) view.findViewById(R.id.tvStart);
			tvStart.setText(item.getTsStart());
		} else if (item.getType() == PlanItem.TYPE_END) {
			view = layoutInflater.inflate(R.layout.transfer_detail_end_point_list_item, parent, false);
			TextView tvEnd = (TextView) view.findViewById(R.id.tvEnd);
			tvEnd.setText(item.getTeEnd());
		} else if (item.getType() == PlanItem.TYPE_LINE) {
			view = layoutInflater.inflate(R.layout.transfer_detail_line_list_item, parent, false);
			TextView tvOnStop = (TextView) view.findViewById(R.id.tvOnStop);
			TextView tvOffStop = (TextView) view.findViewById(R.id.tvOffStop);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvOnStop.setText(item.getTlOnStop());
			tvOffStop.setText(item.getTlOffStop());
			tvTitle.setText(Html.fromHtml(item.getTlTitle()));
			// Titles with any other lineType get no listener, so tapping them does nothing.
			if (item.getLineType() == 0)
				tvTitle.setOnClickListener(new TitleClick());
		} else {
			view = layoutInflater.inflate(R.layout.transfer_detail_route_list_item, parent, false);
			TextView tvRoute = (TextView) view.findViewById(R.id.tvRoute);
			tvRoute.setText(Html.fromHtml(item.getTrRoute()));
		}
		return view;
	}
	
	private class TitleClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			String lineName = ((TextView) view).getText().toString();
			// Keeps the text before the first full-width comma and removes every occurrence of the
			// two marker words; for example "乘坐12路，经过3站" becomes "乘坐12路", then "12路", then "12".
			lineName = lineName.split("，")[0].replace("乘坐", "").replace("路", "");
			Intent intent = LineDetailActivity_.intent(context).get();
			intent.putExtra(LineDetailActivity.LINE_NAME, lineName);
			// Always opens direction 1, the same value as MostUseAdapter.DIRECTION_UP, with an
			// empty waiting station as MostUseAdapter sends for its CURRENT_STATION placeholder.
			intent.putExtra(LineDetailActivity.DIRECTION, 1);
			intent.putExtra(LineDetailActivity.WAITING_STATION, "");
			context.startActivity(intent);
		}
	}
}
