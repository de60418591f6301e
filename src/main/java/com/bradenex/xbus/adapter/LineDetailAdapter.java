/*
 * Builds each row of a bus line's detail list from LineDetailItem beans: a line image, a
 * waiting-station marker, bus icon, bus count, arrival text and a row background. Rows for
 * stations not yet passed (isFrontStation) use grey images and passed rows use green ones.
 * Non-station segment rows are coloured by road condition through setRoadTraffic only while the
 * isOpenRoadCondition flag is on. Every branch sets each view's state explicitly, so a recycled
 * row never keeps the look of the item it showed before. The flag is read on each bind, so
 * changing it only affects rows bound afterwards.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.LineDetailItem;
import com.bradenex.xbus.util.ParserUtil;

public class LineDetailAdapter extends BaseArrayAdapter<LineDetailItem> {

	public static final String ARRIVE_STATION_IMMEDIATELY = "即将到达";
	
	/** 路况：无车 */
	private final int ROAD_CONDITION_NO_BUS = 0;
	/** 路况：良好 */
	private final int ROAD_CONDITION_UNBLOCKED = 1;
	/** 路况：轻度拥堵 */
	private final int ROAD_CONDITION_SLIGHT_CONGESTION = 2;
	
	/** 是否开启路况显示功能 */
	private boolean isOpenRoadCondition = false;
	
	public boolean isOpenRoadCondition() {
		return isOpenRoadCondition;
	}

	/**
	 * Defaults to false; only segment rows consult it, and station rows ignore it.
	 */
	public void setOpenRoadCondition(boolean isOpenRoadCondition) {
		this.isOpenRoadCondition = isOpenRoadCondition;
	}

	public LineDetailAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.line_detail_list_item, parent, false);
			// The holder is filled by initViews before it is stored in the tag, so later binds can
			// cast the tag without further lookups.
			ViewHolder holer = new ViewHolder();
			initViews(convertView, holer);
			convertView.setTag(holer);
		}
		
		LineDetailItem item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.getTvStationName().setText(item.getStationName());
		
		// 显示或隐藏选中站点标记
		if (item.isWaitingStation()) {
			holder.getIvWaitingStation().setVisibility(View.VISIBLE);
		} else {
			holder.getIvWaitingStation().setVisibility(View.GONE);
		}
		
		// Start is tested before end, so an item flagged as both start and end station gets the
		// start image.
		if (item.isFrontStation()) {
			if (item.isStation()) {	//站点
				if (item.isStartStation()) {
					holder.getIvLine().setImageResource(R.drawable.station_first_grey);
				} else if (item.isEndStation()) {
					holder.getIvLine().setImageResource(R.drawable.station_last_grey);
				} else {
					holder.getIvLine().setImageResource(R.drawable.line_mid_grey);
				}
			} else {	//非站点
			    // With road condition off, segment rows fall back to a plain segment image in the
			    // same grey or green family as the station images of that side.
			    if (isOpenRoadCondition) {
			    	setRoadTraffic(item.getRoadCondition(), holder.getIvLine());
			    } else {
			    	holder.getIvLine().setImageResource(R.drawable.line_mid_grey2);
			    }
				
			}
		} else {
			if (item.isStation()) {	//站点
				if (item.isStartStation()) {
					holder.getIvLine().setImageResource(R.drawable.station_first_green);
				} else if (item.isEndStation()) {
					holder.getIvLine().setImageResource(R.drawable.station_last_green);
				} else {
					holder.getIvLine().setImageResource(R.drawable.line_mid_green);
				}
			} else {	//非站点
				if (isOpenRoadCondition) {
			    	setRoadTraffic(item.getRoadCondition(), holder.getIvLine());
			    } else {
			    	holder.getIvLine().setImageResource(R.drawable.line_mid_green2);
			    }
			}
		}
		
		
		//公交车到站信息
		if (item.getBusCount() > 0) {
			// A count label appears only for two or more buses, e.g. busCount 3 shows "3" while
			// busCount 1 hides the label and leaves just the icon.
			holder.getIvBus().setVisibility(View.VISIBLE);
			//尚未经过的站
			if (item.isFrontStation()) {
				if (item.getBusCount() > 1) {
					holder.getTvBusCount().setVisibility(View.VISIBLE);
					holder.getTvBusCount().setText(Integer.toString(item.getBusCount()));
				} else {
					holder.getTvBusCount().setVisibility(View.GONE);
				}
				holder.getTvReachTime().setVisibility(View.VISIBLE);	
				// Arrival text comes from ParserUtil, built from the item's station number and
				// reach time.
				holder.getTvReachTime().setText(ParserUtil.parseReachtimeInfo
						(item.getStationNum(), item.getReachTime()));
				holder.getIvBus().setImageResource(R.drawable.bus_green);
			} else {
				// On the passed side, the waiting station still gets the green bus, with the
				// arrived string in place of a time.
				if (item.isWaitingStation()) {
					if (item.getBusCount() > 1) {
						holder.getTvBusCount().setVisibility(View.VISIBLE);
						holder.getTvBusCount().setText(Integer.toString(item.getBusCount()));
					} else {
						holder.getTvBusCount().setVisibility(View.GONE);
					}
					holder.getTvReachTime().setVisibility(View.VISIBLE);	
					holder.getTvReachTime().setText(R.string.already_arrived_station);
					holder.getIvBus().setImageResource(R.drawable.bus_green);
				} else { //已经过的站
					// Other passed rows show a grey bus with no count or time.
					holder.getIvBus().setImageResource(R.drawable.bus_grey);
					holder.getTvBusCount().setVisibility(View.GONE);
					holder.getTvReachTime().setVisibility(View.GONE);	
				}
			}
		} else {
			// With no buses, all three bus views are hidden so a recycled row does not keep
			// another item's bus info.
			holder.getIvBus().setVisibility(View.GONE);
			holder.getTvBusCount().setVisibility(View.GONE);
			holder.getTvReachTime().setVisibility(View.GONE);	
		}
		
		// The waiting-station notice takes priority over the previous-station notice. Each branch
		// sets a background, so the default is restored on recycled rows.
		if (item.isNotifyWaitingStation()) {			//即将到站
			// A fixed ARGB colour literal is used here, unlike the resource-based backgrounds in
			// the other two branches.
			convertView.setBackgroundColor(0x4FCC0000);
		} else if (item.isNotifyPreStation()) {
			convertView.setBackgroundResource(R.color.light_green);
		} else {
			convertView.setBackgroundResource(R.drawable.more_item_bg);
		}
		
		return convertView;
	}
	
	/**
	 * 根据路况信息显示不同颜色的标尺
	 */
	private void setRoadTraffic(int roadCondition, ImageView ivLine) {
		
		/*
		 * 0、表示路面无车
		 * 1、表示路况一般
		 * 2、表示路面轻度拥堵
		 * 其它数字 ---表示路面车辆密集
		 */
		if (roadCondition == ROAD_CONDITION_NO_BUS) {
			// Condition 0 reuses the plain grey segment image and 1 the plain green one, while 2
			// gives yellow. Any other value, including negatives, falls to red, e.g. 5 or -1 both
			// give line_mid_red.
			ivLine.setImageResource(R.drawable.line_mid_grey2);
		} else if (roadCondition == ROAD_CONDITION_UNBLOCKED) {
			ivLine.setImageResource(R.drawable.line_mid_green2);
		} else if (roadCondition == ROAD_CONDITION_SLIGHT_CONGESTION) {
			ivLine.setImageResource(R.drawable.line_mid_yellow);
		} else {
			ivLine.setImageResource(R.drawable.line_mid_red);
		}
		
	}
	
	
	
	

	/**
	 * Runs once per inflated row and stores the six looked-up views in the holder through chained
	 * setters.
	 */
	private void initViews(View convertView, ViewHolder holer) {
		TextView tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);
		ImageView ivLine = (ImageView) convertView.findViewById(R.id.ivLine);
		ImageView ivWaitingStation = (ImageView) convertView.findViewById(R.id.ivWaitingStation);
		ImageView ivBus = (ImageView) convertView.findViewById(R.id.ivBus);
		TextView tvBusCount = (TextView) convertView.findViewById(R.id.tvBusCount);
		TextView tvReachTime = (TextView) convertView.findViewById(R.id.tvReachTime);
		
		holer.setIvBus(ivBus).setIvLine(ivLine).setIvWaitingStation(ivWaitingStation).
					setTvBusCount(tvBusCount).setTvStationName(tvStationName).setTvReachTime(tvReachTime);
	}

	/**
	 * Caches the six row views so each bind avoids findViewById. Each setter returns the holder
	 * for chaining.
	 */
	private class ViewHolder {
		private TextView tvStationName;
		private ImageView ivLine;
		private ImageView ivWaitingStation;
		private ImageView ivBus;
		private TextView tvBusCount;
		private TextView tvReachTime;
		
		public TextView getTvStationName() {
			return tvStationName;
		}
		public ViewHolder setTvStationName(TextView tvStationName) {
			this.tvStationName = tvStationName;
			return this;
		}
		public ImageView getIvLine() {
			return ivLine;
		}
		public ViewHolder setIvLine(ImageView ivLine) {
			this.ivLine = ivLine;
			return this;
		}
		public ImageView getIvWaitingStation() {
			return ivWaitingStation;
		}
		public ViewHolder setIvWaitingStation(ImageView ivWaitingStation) {
			this.ivWaitingStation = ivWaitingStation;
			return this;
		}
		public ImageView getIvBus() {
			return ivBus;
		}
		public ViewHolder setIvBus(ImageView ivBus) {
			this.ivBus = ivBus;
			return this;
		}
		public TextView getTvBusCount() {
			return tvBusCount;
		}
		public ViewHolder setTvBusCount(TextView tvBusCount) {
			this.tvBusCount = tvBusCount;
			return this;
		}
		public TextView getTvReachTime() {
			return tvReachTime;
		}
		public ViewHolder setTvReachTime(TextView tvReachTime) {
			this.tvReachTime = tvReachTime;
			return this;
		}
	}
}
