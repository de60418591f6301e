/*
 * Binds MostUseItem entries to expandable list rows that show a line name plus up- and
 * down-direction summaries of the previous, current and next station and the soonest arrival.
 * getView fills a row from its item and restores the item's expanded state without animation.
 * toggle flips that state; on expanding, getReachtimeInfo first asks NetworkManager for the nearby
 * station in both directions and then for each direction's arrival time. Every answer is stored in
 * the MostUseItem first and copied into the row only while the row's ViewHolder still holds that
 * item, so a later getView shows it either way. Tapping the up or down area opens
 * LineDetailActivity for that row's line in that direction.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.baidu.location.BDLocation;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bradenex.xbus.LineDetailActivity;
import com.bradenex.xbus.LineDetailActivity_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.MostUseItem;
import com.bradenex.xbus.manager.DataListener;
import com.bradenex.xbus.manager.LocationManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SimpleBDLocationListener;
import com.bradenex.xbus.util.ParserUtil;

import java.util.List;
import java.util.Map;

public class MostUseAdapter extends BaseArrayAdapter<MostUseItem> {
	/**
	 * Direction codes passed both to NetworkManager requests and as the LineDetailActivity
	 * DIRECTION extra; DIRECTION_BOTH asks getOneNearBySta for both directions in one reply.
	 */
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = 2;
	public static final int DIRECTION_BOTH = 3;

	/**
	 * Message texts that setErrorInfo writes into both arrival fields of an item and its row.
	 */
	private final String CURRENT_LINE_WILL_NOT_PASS_YOUR_POSITION = "此线路不经过你当前位置";
	private final String NETWORK_ERROR_PLEASE_CHECK = "网络错误，请检查网络";
	private final String NO_SEARCH_RESULT = "没有查询到信息";
	/**
	 * Placeholder compared with the item's current station in startLineDetailActivity.
	 */
	private final String CURRENT_STATION = "当前站";

	/**
	 * Singletons fetched once in the constructor and used by every arrival request this adapter
	 * makes.
	 */
	private final NetworkManager networkManager;
	private final LocationManager locationManager;

	public MostUseAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		networkManager = NetworkManager.getInstance();
		locationManager = LocationManager.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Views are looked up only when a row is inflated; initViews stores the holder as the
		// view's tag, which the next line reads back for new and recycled rows alike.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.fragment_most_use_list_item, parent, false);
			ViewHolder holder = new ViewHolder();
			initViews(convertView, holder);
		}
		final MostUseItem item = getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// Answers still on their way write into this row only while it shows their item.
		holder.item = item;
		holder.getTvlineName().setText(item.getLineName());
		// The position is kept on the up and down areas because their click listeners are attached
		// once per inflated view and must open the item the row shows now, not the one it was
		// first made for.
		holder.getRlUp().setTag(Integer.valueOf(position));
		holder.getRlDown().setTag(Integer.valueOf(position));
		setInfoUp(holder, item);
		setInfoDown(holder, item);
		// Set or cleared on every bind, since a recycled row may still carry the previous item's
		// label.
		if (item.isAlive())
			holder.getTvRealtime().setText(R.string.realtime_bus);
		else
			holder.getTvRealtime().setText(null);
		// Expanded state lives in the item, not the view; passing false snaps a recycled row to
		// this item's state with zero-length animations.
		if (item.isExpanded())
			expand(convertView, false);
		else
			shrink(convertView, false);
		return convertView;
	}

	/**
	 * 设置上行的概要信息；holder中的TextView和item中的内容结合
	 * 
	 * @param holder
	 * @param item
	 */
	private void setInfoUp(ViewHolder holder, MostUseItem item) {
		holder.getTvPreviousUp().setText(item.getPreviousUp());
		holder.getTvCurrentUp().setText(item.getCurrent());
		holder.getTvNextUp().setText(item.getNextUp());
		holder.getTvMinReachTimeUp().setText(item.getMinReachTimeUp());
	}

	/**
	 * 设置下行的概要信息；holder中的TextView和item中的内容结合
	 * 
	 * @param holder
	 * @param item
	 */
	private void setInfoDown(ViewHolder holder, MostUseItem item) {
		holder.getTvPreviousDown().setText(item.getPreviousDown());
		holder.getTvCurrentDown().setText(item.getCurrent());
		holder.getTvNextDown().setText(item.getNextDown());
		holder.getTvMinReachTimeDown().setText(item.getMinReachTimeDown());
	}

	/**
	 * 切换item的展开/收起状态，展开时请求到达时间信息
	 * 
	 * @param parent
	 * @param convertView
	 * @param position
	 */
	public void toggle(ViewGroup parent, View convertView, int position) {
		MostUseItem item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Arrival times are requested on every expansion and never on collapse, so reopening a row
		// refreshes them.
		if (!item.isExpanded()) {
			expand(convertView, true);
			getReachtimeInfo(item, holder);
		} else {
			shrink(convertView, true);
		}
		// The flag is flipped only after the view has changed; expand and shrink don't read it
		// themselves.
		item.setExpanded(item.isExpanded() ? false : true);
	}

	/**
	 * 获得上下行的到达时间信息，并且放入item和holder中
	 * 
	 * @param item
	 * @param holder
	 */
	private void getReachtimeInfo(final MostUseItem item, final ViewHolder holder) {
		// Without a location yet, the else branch registers a listener that reruns this method
		// with the same item and holder once a location arrives.
		BDLocation location = locationManager.getLocation();
		if (location != null) {
			String currentLongitude = Double.toString(location.getLongitude());
			String currentLatitude = Double.toString(location.getLatitude());
			final String lineName = item.getLineName();
			// Coordinates are sent as Double.toString text, for example 113.5 becomes "113.5".
			networkManager.getOneNearBySta(currentLongitude, currentLatitude, lineName, DIRECTION_BOTH,
					new DataListener<List<Map<String, String>>>() {
						@Override
						public void onSuccess(List<Map<String, String>> list) {
							// A null or empty reply leaves item and row unchanged, so the arrival
							// fields keep their earlier text.
							if (null != list && !list.isEmpty()) {
								// The reply is read by position: element 0 is the up direction and
								// element 1 the down direction, each with staName, preStaName and
								// nextStaName keys.
								Map<String, String> mapUp = list.get(0);
								final String preStaNameUp = mapUp.get("preStaName");
								final String nextStaNameUp = mapUp.get("nextStaName");
								final String staNameUp = mapUp.get("staName");
								item.setCurrent(staNameUp).setPreviousUp(preStaNameUp).setNextUp(nextStaNameUp);
								if (holder.item == item)
									setInfoUp(holder, item);
								Map<String, String> mapDown = list.get(1);// mapDown是下行信息
								final String preStaNameDown = mapDown.get("preStaName");
								final String nextStaNameDown = mapDown.get("nextStaName");
								final String staNameDown = mapDown.get("staName");
								item.setCurrent(staNameDown).setPreviousDown(preStaNameDown)
										.setNextDown(nextStaNameDown);
								if (holder.item == item)
									setInfoDown(holder, item);
								// Only the up station name decides: when it is empty, both arrival
								// fields get the not-passing message and no arrival request is
								// sent.
								if (TextUtils.isEmpty(staNameUp)) {
									setErrorInfo(item, holder, CURRENT_LINE_WILL_NOT_PASS_YOUR_POSITION);
								} else {
									// 请求上行的实时信息
									networkManager.getMinReachTime(staNameUp, lineName, DIRECTION_UP,
											new DataListener<Map<String, String>>() {
												@Override
												public void onSuccess(Map<String, String> map) {
													// The up answer is formatted against the up station
													// name, which parseMinInfo hands to ParserUtil as
													// the waiting station.
													String minInfo = parseMinInfo(map, staNameUp);
													item.setMinReachTimeUp(minInfo);
													if (holder.item == item)
														holder.getTvMinReachTimeUp().setText(minInfo);
												}

												@Override
												public void onFailure(Throwable t, int strCode, String strMsg) {
													// The failure code is turned into text by ParserUtil
													// together with the line name and stored like a
													// normal answer, so a rebound row shows it too.
													String errorInfo = ParserUtil.parseReachTimeErrorInfo(strCode,
															lineName);
													item.setMinReachTimeUp(errorInfo);
													if (holder.item == item)
														holder.getTvMinReachTimeUp().setText(errorInfo);
												}
											});
									// 请求下行的实时信息
									networkManager.getMinReachTime(staNameDown, lineName, DIRECTION_DOWN,
											new DataListener<Map<String, String>>() {
												@Override
												public void onSuccess(Map<String, String> map) {
													String minInfo = parseMinInfo(map, staNameDown);
													item.setMinReachTimeDown(minInfo);
													if (holder.item == item)
														holder.getTvMinReachTimeDown().setText(minInfo);
												}

												@Override
												public void onFailure(Throwable t, int strCode, String strMsg) {
													String errorInfo = ParserUtil.parseReachTimeErrorInfo(strCode,
															lineName);
													item.setMinReachTimeDown(errorInfo);
													if (holder.item == item)
														holder.getTvMinReachTimeDown().setText(errorInfo);
												}
											});
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int statusCode, String strMsg) {
							// Only NetworkManager.NETWORK_ERROR selects the network message; any
							// other failure status shows the no-result message.
							if (statusCode == NetworkManager.NETWORK_ERROR)
								setErrorInfo(item, holder, NETWORK_ERROR_PLEASE_CHECK);
							else
								setErrorInfo(item, holder, NO_SEARCH_RESULT);
						}
					});
		} else {
			locationManager.addBDLocationListener(new SimpleBDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					getReachtimeInfo(item, holder);
				}
			});
		}
	}

	/**
	 * 设置错误信息，如，网络错误，没有查询到信息信息，查询不到
	 * 
	 * @param item
	 * @param holder
	 * @param errorInfo
	 */
	private void setErrorInfo(MostUseItem item, ViewHolder holder, String errorInfo) {
		// The item is written unconditionally; the row only if it still shows this item.
		item.setMinReachTimeUp(errorInfo);
		if (holder.item == item)
			holder.getTvMinReachTimeUp().setText(errorInfo);
		item.setMinReachTimeDown(errorInfo);
		if (holder.item == item)
			holder.getTvMinReachTimeDown().setText(errorInfo);
	}

	/**
	 * Reads staNum, timeCost and busId from one arrival answer; staNum goes as text to
	 * parseReachtimeInfo and as an int to parseArrivingInfo, so it must be a decimal integer
	 * string or Integer.parseInt throws NumberFormatException.
	 */
	private String parseMinInfo(Map<String, String> map, String waitingStation) {
		final String staNum = map.get("staNum");
		final String timeCost = map.get("timeCost");
		final String busId = map.get("busId");
		String reachTime = ParserUtil.parseReachtimeInfo(staNum, timeCost);
		return ParserUtil.parseArrivingInfo(Integer.parseInt(staNum), busId, reachTime, waitingStation);
	}

	/**
	 * 展开item
	 * 
	 * @param convertView
	 * @param isAnimate
	 */
	private void expand(View convertView, boolean isAnimate) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LinearLayout llBody = holder.getLlBody();
		ImageView ivTriangle = holder.getIvTriangle();
		llBody.setVisibility(View.VISIBLE);
		if (isAnimate) {
			// Given a single value, the animator starts from the property's current value, so the
			// turn goes from wherever the triangle stands.
			ObjectAnimator.ofFloat(ivTriangle, "rotationX", new float[] { 0 }).setDuration(300).start();
			ObjectAnimator.ofFloat(llBody, "alpha", new float[] { 0, 1 }).setDuration(500).start();
		} else {
			ObjectAnimator.ofFloat(ivTriangle, "rotationX", new float[] { 0 }).setDuration(0).start();
			ObjectAnimator.ofFloat(llBody, "alpha", new float[] { 0, 1 }).setDuration(0).start();
		}
	}

	/**
	 * 收起item
	 * 
	 * @param convertView
	 * @param isAnimate
	 */
	private void shrink(View convertView, boolean isAnimate) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LinearLayout llBody = holder.getLlBody();
		ImageView ivTriangle = holder.getIvTriangle();
		// The body is hidden at once and only the triangle animates, to 180 degrees in 200 ms, so
		// there is no fade-out.
		llBody.setVisibility(View.GONE);
		if (isAnimate) {
			ObjectAnimator.ofFloat(ivTriangle, "rotationX", new float[] { 180 }).setDuration(200).start();
		} else {
			ObjectAnimator.ofFloat(ivTriangle, "rotationX", new float[] { 180 }).setDuration(0).start();
		}
	}

	/**
	 * 初始化convertView的各个视图
	 * 
	 * @param convertView
	 */
	private void initViews(View convertView, ViewHolder holder) {
		RelativeLayout rlHeader = (RelativeLayout) convertView.findViewById(R.id.rlHeader);
		RelativeLayout rlUp = (RelativeLayout) convertView.findViewById(R.id.rlUp);
		RelativeLayout rlDown = (RelativeLayout) convertView.findViewById(R.id.rlDown);
		TextView tvlineName = (TextView) convertView.findViewById(R.id.tvLineName);
		TextView tvRealtime = (TextView) convertView.findViewById(R.id.tvRealtime);

		ImageView ivTriangle = (ImageView) convertView.findViewById(R.id.ivTriangle);
		LinearLayout llBody = (LinearLayout) convertView.findViewById(R.id.llBody);
		TextView tvPreviousUp = (TextView) convertView.findViewById(R.id.tvPreviousUp);
		TextView tvCurrentUp = (TextView) convertView.findViewById(R.id.tvCurrentUp);
		TextView tvNextUp = (TextView) convertView.findViewById(R.id.tvNextUp);
		TextView tvMinReachTimeUp = (TextView) convertView.findViewById(R.id.tvMinReachTimeUp);
		TextView tvPreviousDown = (TextView) convertView.findViewById(R.id.tvPreviousDown);
		TextView tvCurrentDown = (TextView) convertView.findViewById(R.id.tvCurrentDown);
		TextView tvNextDown = (TextView) convertView.findViewById(R.id.tvNextDown);
		TextView tvMinReachTimeDown = (TextView) convertView.findViewById(R.id.tvMinReachTimeDown);
		// Each setter returns the holder, which lets all views be stored in one chain.
		holder.setIvTriangle(ivTriangle).setLlBody(llBody).setRlHeader(rlHeader).setTvCurrentDown(tvCurrentDown)
				.setTvCurrentUp(tvCurrentUp).setTvlineName(tvlineName).setTvMinReachTimeDown(tvMinReachTimeDown)
				.setTvMinReachTimeUp(tvMinReachTimeUp).setTvNextDown(tvNextDown).setTvNextUp(tvNextUp)
				.setTvPreviousDown(tvPreviousDown).setTvPreviousUp(tvPreviousUp).setTvRealtime(tvRealtime)
				.setRlDown(rlDown).setRlUp(rlUp);
		// Listeners are created once per inflated view; they find their item through the position
		// tag that getView refreshes.
		rlUp.setOnClickListener(new RlUpClick());
		rlDown.setOnClickListener(new RlDownClick());
		convertView.setTag(holder);
	}

	/**
	 * RlUpClick and RlDownClick differ only in the direction they pass on.
	 */
	private class RlUpClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startLineDetailActivity(v, DIRECTION_UP);
		}
	}

	private class RlDownClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startLineDetailActivity(v, DIRECTION_DOWN);
		}
	}

	private void startLineDetailActivity(View v, int direciton) {
		// Tag set by getView on the tapped area, for example 3 opens getItem(3).
		Integer position = (Integer) v.getTag();
		MostUseItem item = getItem(position);
		Intent intent = LineDetailActivity_.intent(context).get();
		intent.putExtra(LineDetailActivity.LINE_NAME, item.getLineName());
		intent.putExtra(LineDetailActivity.DIRECTION, direciton);
		// The CURRENT_STATION placeholder is sent as an empty waiting station; any other current
		// station name is passed on unchanged.
		intent.putExtra(LineDetailActivity.WAITING_STATION, item.getCurrent().equals(CURRENT_STATION) ? "" : item.getCurrent());
		context.startActivity(intent);
	}

	/**
	 * Caches one row's views so rebinding skips findViewById; its item field names the MostUseItem
	 * the row shows now and is compared by identity in every network callback.
	 */
	private class ViewHolder {
		private MostUseItem item;
		private RelativeLayout rlUp;
		private RelativeLayout rlDown;
		private RelativeLayout rlHeader;
		private TextView tvlineName;
		private TextView tvRealtime;
		private ImageView ivTriangle;
		private LinearLayout llBody;
		private TextView tvPreviousUp;
		private TextView tvCurrentUp;
		private TextView tvNextUp;
		private TextView tvMinReachTimeUp;
		private TextView tvPreviousDown;
		private TextView tvCurrentDown;
		private TextView tvNextDown;
		private TextView tvMinReachTimeDown;

		public RelativeLayout getRlUp() {
			return rlUp;
		}

		public ViewHolder setRlUp(RelativeLayout rlUp) {
			this.rlUp = rlUp;
			return this;
		}

		public RelativeLayout getRlDown() {
			return rlDown;
		}

		public ViewHolder setRlDown(RelativeLayout rlDown) {
			this.rlDown = rlDown;
			return this;
		}

		public RelativeLayout getRlHeader() {
			return rlHeader;
		}

		public ViewHolder setRlHeader(RelativeLayout rlHeader) {
			this.rlHeader = rlHeader;
			return this;
		}

		public TextView getTvlineName() {
			return tvlineName;
		}

		public ViewHolder setTvlineName(TextView tvlineName) {
			this.tvlineName = tvlineName;
			return this;
		}

		public TextView getTvRealtime() {
			return tvRealtime;
		}

		public ViewHolder setTvRealtime(TextView tvRealtime) {
			this.tvRealtime = tvRealtime;
			return this;
		}

		public ImageView getIvTriangle() {
			return ivTriangle;
		}

		public ViewHolder setIvTriangle(ImageView ivTriangle) {
			this.ivTriangle = ivTriangle;
			return this;
		}

		public LinearLayout getLlBody() {
			return llBody;
		}

		public ViewHolder setLlBody(LinearLayout llBody) {
			this.llBody = llBody;
			return this;
		}

		public TextView getTvPreviousUp() {
			return tvPreviousUp;
		}

		public ViewHolder setTvPreviousUp(TextView tvPreviousUp) {
			this.tvPreviousUp = tvPreviousUp;
			return this;
		}

		public TextView getTvCurrentUp() {
			return tvCurrentUp;
		}

		public ViewHolder setTvCurrentUp(TextView tvCurrentUp) {
			this.tvCurrentUp = tvCurrentUp;
			return this;
		}

		public TextView getTvNextUp() {
			return tvNextUp;
		}

		public ViewHolder setTvNextUp(TextView tvNextUp) {
			this.tvNextUp = tvNextUp;
			return this;
		}

		public TextView getTvMinReachTimeUp() {
			return tvMinReachTimeUp;
		}

		public ViewHolder setTvMinReachTimeUp(TextView tvMinReachTimeUp) {
			this.tvMinReachTimeUp = tvMinReachTimeUp;
			return this;
		}

		public TextView getTvPreviousDown() {
			return tvPreviousDown;
		}

		public ViewHolder setTvPreviousDown(TextView tvPreviousDown) {
			this.tvPreviousDown = tvPreviousDown;
			return this;
		}

		public TextView getTvCurrentDown() {
			return tvCurrentDown;
		}

		public ViewHolder setTvCurrentDown(TextView tvCurrentDown) {
			this.tvCurrentDown = tvCurrentDown;
			return this;
		}

		public TextView getTvNextDown() {
			return tvNextDown;
		}

		public ViewHolder setTvNextDown(TextView tvNextDown) {
			this.tvNextDown = tvNextDown;
			return this;
		}

		public TextView getTvMinReachTimeDown() {
			return tvMinReachTimeDown;
		}

		public ViewHolder setTvMinReachTimeDown(TextView tvMinReachTimeDown) {
			this.tvMinReachTimeDown = tvMinReachTimeDown;
			return this;
		}
	}
}
