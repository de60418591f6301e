/*
 * Shows one bus line's stations with live arrival data, either as a list or on a map, and lets the
 * user pick a waiting station, set an arrival reminder and mark the line as most used. init reads
 * the intent and loads the line row from the database, then loads the station items in the
 * background. refreshList then starts a Timer that asks NetworkManager for reach times every ten
 * seconds. ReachtimeInfoListener writes those times into the shared items list, picks the nearest
 * approaching bus for the tip board and rebuilds the bus markers. The waiting station, the
 * direction and items are shared state that list clicks, map taps and the reminder settings all
 * change and then redraw from. Map mode runs a chain of searches: the line uid, then the line's
 * points, then the line and station markers.
 */
package com.bradenex.xbus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;
import cn.telvalix.lxy.util.LogUtil;

import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bradenex.xbus.adapter.LineDetailAdapter;
import com.bradenex.xbus.bean.Bus;
import com.bradenex.xbus.bean.Line;
import com.bradenex.xbus.bean.LineDetailItem;
import com.bradenex.xbus.bean.LineItemizedOverlay;
import com.bradenex.xbus.bean.LineOverlayItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.bean.NotificationLine;
import com.bradenex.xbus.fragment.MostUseFragment;
import com.bradenex.xbus.manager.DataListener;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.MapManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SearchManager;
import com.bradenex.xbus.util.ParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 线路详情页：展示线路简要信息、各站点的车辆到站时间信息，<br>
 * 并支持路况、到站提醒、常用线路以及地图模式的切换。
 */
@EActivity(R.layout.activity_line_detail)
public class LineDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys read in init; DIRECTION defaults to 1 when absent.
	 */
	public static final String LINE_NAME = "lineName";
	public static final String WAITING_STATION = "waitingStation";
	public static final String DIRECTION = "direction";

	@ViewById
	protected ImageView ivAddOrCancelMostUse, ivRoadCondition, ivNotify, ivMapOrList;

	@ViewById
	protected RelativeLayout rlRoadCondition, rlMap;

	@ViewById
	protected LinearLayout llBottom;

	@ViewById
	protected TextView tvTipBoard, tvAddOrCancelMostUse, tvLineName, tvMapOrList, tvStartStation, tvEndStation, tvNotifyInfo, tvPrice, tvServiceTime;

	@ViewById
	protected ListView lvLineDetail;

	@ViewById
	protected MapView mapView;

	/**
	 * True while the list is shown; mapOrListClick flips it after starting any map search, so
	 * search callbacks see the new mode.
	 */
	private boolean isShowingList = true;

	private boolean isIntentFromNotificationService;

	/**
	 * Built once in initDrawables with bounds already set, and reused for every marker on each
	 * redraw.
	 */
	private Drawable startStationMarker, endStationMarker, tipDrawable, busGreenMarker, busGreyMarker, stationGreenMarker, stationGreyMarker;

	/**
	 * Station rows sit at even indices with the road segment between two stations at the odd index
	 * after each one; setWaitingStation, setNotifyItems and TrafficConditionListenerImpl all rely
	 * on this layout.
	 */
	private List<LineDetailItem> items;
	protected LineDetailAdapter lineDetailAdapter;
	private LoadingDialog loadingDialog;
	private LayoutAnimationController layoutAnimationController;
	private MapController mapController;
	private Line line;
	/**
	 * Bus id of the nearest approaching bus from the last reach-time response;
	 * updateBusOverlayItems opens the popup on it when no bus is selected.
	 */
	private String minBusId;
	private String lineName;
	private String waitingStation;
	private String lineUid; //百度地图中线路的唯一标识

	/**
	 * Markers currently on lineItemizedOverlay, kept so clearOverlayItems can remove exactly these
	 * before a redraw.
	 */
	private List<OverlayItem> stationOverlayItems;
	private List<OverlayItem> busOverlayItems;
	/**
	 * Filled by searchLineInfo and kept across mode switches, so returning to the map draws
	 * without searching again.
	 */
	private List<GeoPoint> linePoints;
	private Map<String, GeoPoint> stationPointMap;
	private Drawable stationRedMarker;

	private boolean isMostUseLine = false;
	private boolean isOpenRoadCondition = false;
	private boolean isOpenNotify = false;
	private int preNotifyNum; /*提前几站*/
	/**
	 * Only 1 or 2 are used; changeDirectionClick swaps them.
	 */
	private int direction = 1;
	/**
	 * 每隔10s刷新到站时间信息
	 */
	private final long TEN_SECONDS = 10 * 1000;

	private final DatabaseManager dbManager = DatabaseManager.getInstance();
	private final NetworkManager networkManager = NetworkManager.getInstance();
	private final SearchManager searchManager = SearchManager.getInstance();

	/**
	 * Items that currently carry the reminder flags, kept so the flags can be cleared before new
	 * ones are set.
	 */
	private LineDetailItem notifyWaitingStationItem;
	private LineDetailItem notifyPreStationItem;
	/**
	 * Rebuilt from each reach-time response and cleared by clearReachtimeInfo;
	 * updateBusOverlayItems draws one marker per entry.
	 */
	private final List<Bus> buses = new ArrayList<Bus>();
	private LineItemizedOverlay lineItemizedOverlay;
	private GraphicsOverlay lineOverlay;
	protected View busPopView, stationPopView;
	protected TextView tvBusPopDirection, tvBusPopReachTime, tvStationPopStation;
	protected Button btnStationPopSetWaitingStation;
	/**
	 * Bus marker whose popup is shown; null means none is picked, and the next refresh then
	 * selects the bus with minBusId.
	 */
	private LineOverlayItem busOverlayItem;
	/**
	 * Null while paused; refreshList only reschedules when it is non-null, and onResume creates a
	 * new one.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Map engine setup happens here, before the @AfterViews init touches mapView.
		MapManager.getInstance().init();
	}

	@AfterViews
	protected void init() {
		// Each list row zooms in, starting 5% of the animation length after the one above it.
		layoutAnimationController = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.zoom_in), 0.05f);
		layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// Must run before initMap, which uses stationGreyMarker as the overlay's default marker.
		initDrawables();
		loadingDialog = new LoadingDialog(context);
		Intent intent = getIntent();
		lineName = intent.getStringExtra(LINE_NAME);
		waitingStation = intent.getStringExtra(WAITING_STATION);
		direction = intent.getIntExtra(DIRECTION, 1);
		isIntentFromNotificationService = intent.getBooleanExtra(NotificationService.FROM_NOTIFICATIONSERVICE, false);
		tvLineName.setText(lineName);

		// The star icon reflects the database state when the screen opens; addOrCancelMostUse
		// keeps the flag in step afterwards.
		isMostUseLine = dbManager.isMostUseLine(lineName);
		updateMostUseViews();

		lineDetailAdapter = new LineDetailAdapter(context, -1);
		lvLineDetail.setAdapter(lineDetailAdapter);
		lvLineDetail.setOnItemClickListener(new LineDetailItemClick());

		// loadLineDetailItems returns at once and fills items on a background thread, so the list
		// is still empty when initMap runs.
		loadAll();
		initMap();
	}

	/**
	 * Runs on the background thread after items is loaded. When the screen was opened from the
	 * reminder service, the waiting station from the intent is kept and the saved reminder is not
	 * read; a saved preNotifyNum of 0 or less means the reminder is off.
	 */
	private void loadNotifyInfo() {
		//读取已保存的到站提醒，开启时设置等车站点和提醒站点
		if (!isIntentFromNotificationService) {
			NotificationLine notificationLine = dbManager.getNotificationLine(lineName, direction);
			preNotifyNum = notificationLine.getPreNotifyNum();
			isOpenNotify = preNotifyNum > 0;
			updateNotifyViews();
			if (isOpenNotify) {
				waitingStation = notificationLine.getWaitingStation();
				setNotifyItems();
			}
		}
	}

	/**
	 * Builds two overlays, one for the line graphic and one for station and bus markers, centers
	 * the camera on a default point, and creates the bus and station popups once for later reuse.
	 */
	private void initMap() {
		lineOverlay = new GraphicsOverlay(mapView); //线路覆盖物
		mapView.getOverlays().add(lineOverlay);

		lineItemizedOverlay = new LineItemizedOverlay(stationGreyMarker, mapView);
		mapView.getOverlays().add(lineItemizedOverlay);
		mapView.setTraffic(true);
		mapView.setBuiltInZoomControls(false);
		mapController = mapView.getController();
		mapController.setZoom(14f);
		// GeoPoint takes latitude and longitude in microdegrees; this point is only shown until
		// drawStation moves the camera to the waiting station.
		GeoPoint defaultPoint = new GeoPoint(22598754, 113997331);
		mapController.setCenter(defaultPoint);

		stationOverlayItems = new ArrayList<OverlayItem>();
		busOverlayItems = new ArrayList<OverlayItem>();

		busPopView = getLayoutInflater().inflate(R.layout.line_detail_bus_popview, null, false);
		tvBusPopDirection = (TextView) busPopView.findViewById(R.id.tvDirection);
		tvBusPopReachTime = (TextView) busPopView.findViewById(R.id.tvReachTime);

		stationPopView = getLayoutInflater().inflate(R.layout.line_detail_station_popview, null, false);
		tvStationPopStation = (TextView) stationPopView.findViewById(R.id.tvStation);
		btnStationPopSetWaitingStation = (Button) stationPopView.findViewById(R.id.btnSetWaitingStation);
		btnStationPopSetWaitingStation.setOnClickListener(new SetWaitingStationClick());
		busPopView.setVisibility(View.GONE);
		stationPopView.setVisibility(View.GONE);

		// The popups are added with no point and hidden; updateBusPopView and onTap later give
		// them a point and show them.
		mapView.addView(busPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mapView.addView(stationPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		lineItemizedOverlay.setOnTapListener(new LineItemizedOverlayItemTap());
	}

	/**
	 * 初始化地图标注，站点标注由布局中的view转换为Drawable，并手动设置边界
	 */
	private void initDrawables() {
		tipDrawable = getDrawableWithBounds(R.drawable.emo_sorry);

		busGreenMarker = getDrawableWithBounds(R.drawable.bus_green);
		busGreyMarker = getDrawableWithBounds(R.drawable.bus_grey);
		View containerView = getLayoutInflater().inflate(R.layout.line_detail_map_markers, null);
		View stationGreenMakerView = containerView.findViewById(R.id.stationGreenMarker);
		View stationGreyMakerView = containerView.findViewById(R.id.stationGreyMarker);
		View stationRedMakerView = containerView.findViewById(R.id.stationRedMarker);

		stationGreenMarker = getBitmapDrawableFromView(stationGreenMakerView);
		stationGreyMarker = getBitmapDrawableFromView(stationGreyMakerView);
		stationRedMarker = getBitmapDrawableFromView(stationRedMakerView);

		startStationMarker = getDrawableWithBounds(R.drawable.station_first);
		endStationMarker = getDrawableWithBounds(R.drawable.station_last);
	}

	/**
	 * Measuring with UNSPECIFIED specs gives the view its natural size, and laying it out at that
	 * size lets the drawing cache capture it as a bitmap. The old cache is destroyed first so a
	 * stale bitmap is not reused, and bounds are set because map markers are drawn using their
	 * bounds.
	 */
	private BitmapDrawable getBitmapDrawableFromView(View view) {
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		final Bitmap bitmap = view.getDrawingCache(true);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
		bitmapDrawable.setBounds(0, 0, bitmapDrawable.getMinimumWidth(), bitmapDrawable.getMinimumHeight());
		return bitmapDrawable;
	}

	private Drawable getDrawableWithBounds(int resId) {
		Drawable drawable = resources.getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * The dialog shown here is cancelled by the reach-time or search callbacks, or by loadLineInfo
	 * when the line is unknown.
	 */
	protected void loadAll() {
		loadingDialog.show();
		loadLineInfo(lineName, direction);
		loadLineDetailItems(lineName, direction);
	}

	/**
	 * An empty line name on the returned row means the database has no such line, so the bottom
	 * info bar is hidden and loading stops.
	 */
	protected void loadLineInfo(String lineName, int direction) {
		line = dbManager.getLine(lineName, direction);
		if (TextUtils.isEmpty(line.getLineName())) {
			loadingDialog.cancel();
			llBottom.setVisibility(View.GONE);
		} else {
			tvStartStation.setText(line.getStartStation());
			tvEndStation.setText(line.getEndStation());
			tvPrice.setText(line.getPrice());
			tvServiceTime.setText(String.format("%s-%s", line.getStartTime(), line.getEndTime()));
		}
	}

	/**
	 * This runs off the UI thread, and refreshList posts the result back to the UI. If loading the
	 * stations fails, the list is empty and the tip board says there is no info on the line.
	 */
	@Background
	protected void loadLineDetailItems(String lineName, int direction) {
		try {
			items = dbManager.getStationsByLine(lineName, direction);
		} catch (Exception e) {
			items = new ArrayList<LineDetailItem>();
		}
		// The order matters: loadNotifyInfo may replace waitingStation with the saved one before
		// setWaitingStation validates it, and refreshList only shows items once their flags are
		// set.
		loadNotifyInfo();
		setWaitingStation();
		refreshList();
	}

	@UiThread
	protected void loadReachtimeInfo() {
		//获取实时预计到站时间+更新最短候车时间Item
		networkManager.getAllReachtime(waitingStation, lineName, direction, new ReachtimeInfoListener());
	}

	/**
	 * Resets every item's bus data before a new response is applied, so buses that have left a
	 * station do not stay on it.
	 */
	private void clearReachtimeInfo() {
		if (items != null) {
			for (LineDetailItem item : items) {
				item
						.setBusCount(0)
						.setReachTime(null)
						.setStationNum(null);
			}
			buses.clear();
		}
	}

	/**
	 * If the waiting station is unset or not on this list, the middle station is chosen. For
	 * example, with 11 items (6 stations) (11-1)/2 = 5 is odd and becomes 4, the third station.
	 * The loop then marks every item before the waiting station as a front station; the waiting
	 * station and everything after it are not.
	 */
	private void setWaitingStation() {
		if ((TextUtils.isEmpty(waitingStation) || (indexOf(waitingStation) == -1)) && items.size() > 0) {
			int middleStationPosition = (items.size() - 1) / 2;
			if (middleStationPosition % 2 == 1) {    /*总是取双数的索引位置*/
				middleStationPosition -= 1;
			}
			LineDetailItem item = items.get(middleStationPosition);
			waitingStation = item.getStationName();
		}

		boolean isFrontStation = true;
		for (LineDetailItem item : items) {
			if (item.isStation() && item.getStationName().equals(waitingStation)) {
				item.setWaitingStation(true);
				isFrontStation = false;
			} else {
				item.setWaitingStation(false);
			}
			item.setFrontStation(isFrontStation);
		}
	}

	/* 将等车站点item显示在中间视图区域 */
	private void showWaitingStationItemInMiddle() {
		// Passing half the list height as the offset puts the top of the waiting station's row at
		// the middle of the visible list.
		if (lineDetailAdapter.getCount() > 0) {
			int height = lvLineDetail.getBottom() - lvLineDetail.getTop();
			lvLineDetail.setSelectionFromTop(indexOf(waitingStation), height / 2);
		}
	}

	@UiThread
	protected void refreshList() {
		lineDetailAdapter.clear();
		lineDetailAdapter.addAll(items);
		// Each call replaces the repeating refresh, and the first run happens immediately; while
		// paused there is no timer, and onResume starts one.
		if (timer != null) {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new RefreshRealtimeInfoTask(), 0, TEN_SECONDS); //加载立即执行一次
		}
		showWaitingStationItemInMiddle();
		lvLineDetail.setLayoutAnimation(layoutAnimationController);
	}

	@Click(R.id.btnChangeDirection)
	protected void changeDirectionClick() {
		// 3 - 1 = 2 and 3 - 2 = 1.
		direction = 3 - direction; //1与2的切换
		loadAll();
		// Markers and popups from the old direction are dropped, and busOverlayItem is reset so
		// the next refresh selects the nearest bus of the new direction.
		clearOverlayItems(stationOverlayItems);
		clearOverlayItems(busOverlayItems);
		busPopView.setVisibility(View.GONE);
		stationPopView.setVisibility(View.GONE);
		busOverlayItem = null;
		searchLineUidWithInfo();
	}

	@Click(R.id.btnRoadCondition)
	protected void roadConditionClick() {
		// The reach times are reloaded because ReachtimeInfoListener only fetches road conditions
		// when this flag is on.
		isOpenRoadCondition = !isOpenRoadCondition;
		lineDetailAdapter.setOpenRoadCondition(isOpenRoadCondition);
		loadingDialog.show();
		loadReachtimeInfo();
		if (isOpenRoadCondition) {
			ivRoadCondition.setImageResource(R.drawable.star_1);
			showText(R.string.already_open_road_condition_info);
		} else {
			ivRoadCondition.setImageResource(R.drawable.star_0_toolbar);
			showText(R.string.already_close_road_condition_info);
		}
	}

	@Click(R.id.btnNotify)
	protected void notifyClick() {
		// Turning on starts at one station ahead and saves the reminder; turning off deletes the
		// saved reminder and restarts the service so it picks up the change.
		isOpenNotify = !isOpenNotify;
		if (isOpenNotify) {
			preNotifyNum = 1; //默认提前一站
			refreshNotificationService();
			showText(R.string.can_change_notify_info_by_long_press_line_item);
		} else {
			dbManager.removeNotificationLine(lineName);
			NotificationService_.intent(context).start();

			notifyPreStationItem.setNotifyPreStation(false);
			notifyWaitingStationItem.setNotifyWaitingStation(false);
			lineDetailAdapter.notifyDataSetChanged();
			showText(R.string.already_close_notify);
		}
		// These flags tell the most-used and reminder-list screens to reload when they are next
		// shown.
		App.getAppSharedPreferences().edit().putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_NOTIFY_NUM, true).commit();
		App.getAppSharedPreferences().edit().putBoolean(NotificationLineActivity.IS_NEED_TO_REFRESH_NOTIFICATION_LINE, true).commit();
		updateNotifyViews();
	}

	@UiThread
	protected void updateNotifyViews() {
		// The reminder text is only shown in list mode, and long-pressing a row to move the
		// waiting station works only while a reminder is on.
		if (isOpenNotify) {
			ivNotify.setImageResource(R.drawable.star_1);
			if (isShowingList) {
				tvNotifyInfo.setVisibility(View.VISIBLE);
			}
			lvLineDetail.setOnItemLongClickListener(new LineDetailItemLongClick());
		} else {
			ivNotify.setImageResource(R.drawable.star_0_toolbar);
			tvNotifyInfo.setVisibility(View.GONE);
			lvLineDetail.setOnItemLongClickListener(null);
		}
		tvNotifyInfo.setText(String.format("提前%s站", preNotifyNum));
	}

	/**
	 * The pre-notify item is preNotifyNum stations before the waiting station, which is 2 ×
	 * preNotifyNum items back. For example, a waiting station at 8 with 3 stations gives 2; with 5
	 * stations it gives -2, which is clamped to 0, the first station. If the waiting station is
	 * not on the list, the saved reminder is deleted and switched off instead.
	 */
	private void setNotifyItems() {
		int waitingStationPosition = indexOf(waitingStation);

		//等车站点不在当前列表中时删除到站提醒
		if (waitingStationPosition < 0) {
			dbManager.removeNotificationLine(lineName);
			NotificationService_.intent(context).start();

			if (notifyPreStationItem != null && notifyWaitingStationItem != null) {
				notifyPreStationItem.setNotifyPreStation(false); //取消设置预通知站点的状态
				notifyWaitingStationItem.setNotifyWaitingStation(false);
			}
			isOpenNotify = false;
			notifyClosed();
		} else {
			int preNofityPosition = waitingStationPosition - (preNotifyNum * 2);//不够提前量时取索引0
			preNofityPosition = Math.max(0, preNofityPosition);
			notifyWaitingStationItem = items.get(waitingStationPosition);
			notifyWaitingStationItem.setNotifyWaitingStation(true);
			notifyPreStationItem = items.get(preNofityPosition);
			notifyPreStationItem.setNotifyPreStation(true);
		}
	}

	/* This can run on the background station load, so the views change on the UI thread. */
	@UiThread
	protected void notifyClosed() {
		lineDetailAdapter.notifyDataSetChanged();
		showText(R.string.already_close_notify);
		updateNotifyViews();
	}

	@Click(R.id.llNotifyInfo)
	protected void notifyInfoClick() {
		// Choices come from R.array.pre_notify_num; the checked choice is preNotifyNum - 1 because
		// SelectPreNotifyNum stores which + 1.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_pre_notify_station_num);
		builder.setSingleChoiceItems(R.array.pre_notify_num, preNotifyNum - 1, new SelectPreNotifyNum()).setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	@Click(R.id.ivPlus)
	protected void plusClick() {
		mapController.zoomIn();
	}

	@Click(R.id.ivMinus)
	protected void minusClick() {
		mapController.zoomOut();
	}

	private void updateMostUseViews() {
		if (isMostUseLine) {
			ivAddOrCancelMostUse.setImageResource(R.drawable.star_1);
		} else {
			ivAddOrCancelMostUse.setImageResource(R.drawable.star_0_toolbar);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new RefreshRealtimeInfoTask(), 0, TEN_SECONDS);
		}
	}

	@Override
	protected void onPause() {
		// Setting the timer to null also stops refreshList from restarting polling while the
		// screen is paused.
		timer.cancel();
		timer = null;
		mapView.onPause();
		super.onPause();
	}


	@Override
	public void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	@Click(R.id.btnBack)
	protected void backClick() {
		finish();
	}

	@Click(R.id.btnMapOrList)
	protected void mapOrListClick() {
		// Switching to map mode reuses whatever was already fetched: with no line uid the full
		// search runs, with a uid but no points only the line detail search runs, and with both
		// the stations are drawn directly.
		if (isShowingList) {
			updateMapOrListInfo(R.string.list, R.drawable.list_toolbar, View.VISIBLE);
			if (TextUtils.isEmpty(lineUid)) {
				searchLineUidWithInfo();
			} else {
				if (linePoints == null || stationPointMap == null) {
					searchLineInfo();
				} else {
					drawStation();  //这里数据都有了，可以直接标记
				}
			}
		} else {
			updateMapOrListInfo(R.string.map, R.drawable.map_toolbar, View.GONE);
		}
		isShowingList = !isShowingList;
	}

	private void searchLineUidWithInfo() {
		loadingDialog.show();
		searchManager.searchLineUid(lineName, new DataListener<String>() {
			@Override
			public void onSuccess(String lineUid) {
				// The qualified name is needed because the parameter hides the field.
				LineDetailActivity.this.lineUid = lineUid;
				searchLineInfo();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.cancel();
				if (!isShowingList) {
					showText(R.string.sorry_for_no_search_result);
				}
			}
		});
	}

	/**
	 * Each removal failure is logged and the loop goes on, so one bad marker does not leave the
	 * rest on the map; the list is emptied afterwards either way.
	 */
	private void clearOverlayItems(List<OverlayItem> overlayItems) {
		for (OverlayItem overlayItem : overlayItems) {
			try {
				lineItemizedOverlay.removeItem(overlayItem);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		}
		overlayItems.clear();
	}

	private void searchLineInfo() {
		searchManager.searchLineInfo(lineUid, new DataListener<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> data) {
				// The search result map carries the line's polyline points and a map from station
				// name to point.
				linePoints = (List<GeoPoint>) data.get("linePoints");
				stationPointMap = (Map<String, GeoPoint>) data.get("stationPointMap");
				drawLineAndStation();
				loadingDialog.cancel();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.cancel();
				if (!isShowingList) { //仅在地图模式下提示
					showText(R.string.sorry_for_no_search_result);
				}
			}
		});
	}

	/**
	 * The previous line graphic is removed first, so a direction change does not leave two lines
	 * on the map.
	 */
	private void drawLineAndStation() {
		Graphic lineGraphic = searchManager.buildLine(linePoints);
		try {
			lineOverlay.removeAll();
			lineOverlay.setData(lineGraphic);
			drawStation();
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	/**
	 * Station markers are rebuilt from the adapter's rows. Stations with no point in
	 * stationPointMap are skipped. The marker is chosen in this order: first station, last
	 * station, waiting station (red), stations before it (grey), and stations after it (green).
	 */
	private void drawStation() {
		clearOverlayItems(stationOverlayItems);
		for (int i = 0; i < lineDetailAdapter.getCount(); i++) {
			LineDetailItem lineDetailItem = lineDetailAdapter.getItem(i);
			if (lineDetailItem.isStation()) {
				String stationName = lineDetailItem.getStationName();
				GeoPoint point = stationPointMap.get(stationName);
				if (point != null) {
					LineOverlayItem stationOverlayItem = new LineOverlayItem(point, LineOverlayItem.STATION, stationName);
					stationOverlayItem.setType(LineOverlayItem.TYPE_STATION);
					if (lineDetailItem.isStartStation()) {
						stationOverlayItem.setMarker(startStationMarker);
					} else if (lineDetailItem.isEndStation()) {
						stationOverlayItem.setMarker(endStationMarker);
					} else if (lineDetailItem.isWaitingStation()) {
						stationOverlayItem.setMarker(stationRedMarker);
					} else if (lineDetailItem.isFrontStation()) {
						stationOverlayItem.setMarker(stationGreyMarker);
					} else {
						stationOverlayItem.setMarker(stationGreenMarker);
					}
					stationOverlayItems.add(stationOverlayItem);
				}
			}
		}
		lineItemizedOverlay.addItem(stationOverlayItems);
		mapView.refresh();
		locateToWaitingStationInMap();
	}

	/**
	 * Moves the camera to the waiting station, or to its nearest mapped station when it has no
	 * point.
	 */
	private void locateToWaitingStationInMap() {
		GeoPoint point = stationPointMap.get(waitingStation);
		if (point == null) {
			int waitingStationPosition = indexOf(waitingStation);
			if (waitingStationPosition == -1) {
				return;
			}
			// If the waiting station has no map point, the nearest station that has one is used.
			// The search goes upward and downward from the waiting station, and ties go to the
			// downward one. When no station is found in a direction, the position stays 0, and
			// downward the distance is then negative, so the upward one is used.
			int upPosition = 0, downPosition = 0;
			for (int i = waitingStationPosition; i >= 0; i--) {
				LineDetailItem item = lineDetailAdapter.getItem(i);
				if (item.isStation()) {
					if (stationPointMap.get(item.getStationName()) != null) {
						upPosition = i;
						break;
					}
				}
			}
			for (int i = waitingStationPosition; i < lineDetailAdapter.getCount(); i++) {
				LineDetailItem item = lineDetailAdapter.getItem(i);
				if (item.isStation()) {
					if (stationPointMap.get(item.getStationName()) != null) {
						downPosition = i;
						break;
					}
				}
			}
			// For example, a waiting station at 6 with mapped stations at 2 and 12 gives an upward
			// distance of 4 and a downward distance of 6, so station 2 is used.
			int upDistance = waitingStationPosition - upPosition;
			int downDistance = downPosition - waitingStationPosition;
			if (downDistance < 0 || upDistance < downDistance) {
				point = stationPointMap.get(lineDetailAdapter.getItem(upPosition).getStationName());
			} else {
				point = stationPointMap.get(lineDetailAdapter.getItem(downPosition).getStationName());
			}
		}
		mapView.getController().animateTo(point);
	}

	/**
	 * The selected bus id is read before the markers are cleared, because every refresh creates
	 * new marker objects and the popup has to be moved to the new one for the same bus.
	 */
	protected void updateBusOverlayItems() {
		String busPopViewBusId = null;
		if (busOverlayItem != null) {
			busPopViewBusId = busOverlayItem.getBus().getBusId();
		}
		clearOverlayItems(busOverlayItems);
		for (Bus bus : buses) {
			// Bus positions arrive in WGS84 degrees and are scaled to microdegrees, so 113.9
			// becomes 113900000, before conversion to Baidu coordinates.
			int longitude = (int) (bus.getLongitude() * 1E6);
			int latitude = (int) (bus.getLatitude() * 1E6);
			GeoPoint baiduPoint = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(latitude, longitude));
			LineOverlayItem busOverlayItem = new LineOverlayItem(baiduPoint, LineOverlayItem.BUS, null);
			String reachTime = ParserUtil.parseReachtimeInfo(Integer.toString(bus.getStationNum()), bus.getReachTime());
			String busInfo = ParserUtil.parseArrivingInfo(bus.getStationNum(), bus.getBusId(), reachTime, waitingStation);
			busOverlayItem.setType(LineOverlayItem.TYPE_BUS).setBus(bus).setSnippet(busInfo);
			// A bus with a negative station count gets the grey marker; all others are green.
			if (bus.getStationNum() < 0) {
				busOverlayItem.setMarker(busGreyMarker);
			} else {
				busOverlayItem.setMarker(busGreenMarker);
			}
			busOverlayItems.add(busOverlayItem);
			if (this.busOverlayItem == null) {
				if (bus.getBusId().equals(minBusId)) {
					this.busOverlayItem = busOverlayItem;
					busPopView.setVisibility(View.VISIBLE);
				}
			} else { //地图状态中，每10s刷新后更新busPopView状态(由于地理位置的更改，需要重新定位在哪部车上)
				if (bus.getBusId().equals(busPopViewBusId)) {
					this.busOverlayItem = busOverlayItem;
				}
			}
		}
		// If adding the markers fails, they are dropped from the list so the next clear does not
		// try to remove markers that were never added.
		try {
			lineItemizedOverlay.addItem(busOverlayItems);
			updateBusPopView();
		} catch (Exception e) {
			clearOverlayItems(busOverlayItems);
		}
	}

	/**
	 * The popup is anchored to the bus's point and raised by the marker's height so it sits above
	 * the icon. For a bus with a negative station count only the bus id is shown.
	 */
	protected void updateBusPopView() {
		if (busOverlayItem == null) {
			busPopView.setVisibility(View.GONE);
		} else {
			tvBusPopDirection.setText(String.format("开往 %s", tvEndStation.getText()));
			if (busOverlayItem.getBus().getStationNum() < 0) {
				tvBusPopReachTime.setText(busOverlayItem.getBus().getBusId());
			} else {
				tvBusPopReachTime.setText(busOverlayItem.getSnippet());
			}
			MapView.LayoutParams params = (MapView.LayoutParams) busPopView.getLayoutParams();
			params.x = 0;
			params.y = -busOverlayItem.getMarker().getBounds().height();
			params.point = busOverlayItem.getPoint();
			mapView.updateViewLayout(busPopView, params);
			mapView.refresh();
		}
	}

	private void updateMapOrListInfo(int textResId, int iconResId, int visibility) {
		tvMapOrList.setText(textResId);
		ivMapOrList.setImageResource(iconResId);
		rlMap.setVisibility(visibility);

		if (isOpenNotify) {
			// GONE is 8 and VISIBLE is 0, so the reminder text is hidden (8 - 0) when the map
			// shows and visible (8 - 8) when it hides.
			tvNotifyInfo.setVisibility(View.GONE - visibility);
		}
	}

	@Click(R.id.llAddOrCancelMostUse)
	protected void addOrCancelMostUse() {
		MostUseLine mostUseLine = new MostUseLine();
		if (isMostUseLine) {
			mostUseLine.setLineName(lineName);
			dbManager.removeMostUseLine(mostUseLine);
			showText(R.string.already_delete_from_most_use_line);
		} else {
			// Whether the line has real-time data is stored with the most-used entry.
			boolean alive = dbManager.isRealtime(lineName);
			mostUseLine.setLineName(lineName).setAlive(alive);
			dbManager.addMostUseLine(mostUseLine);
			showText(R.string.already_is_most_use_line);
		}
		isMostUseLine = !isMostUseLine;
		updateMostUseViews();
		// Tells the most-used screen to reload its list when it is next shown.
		App.getAppSharedPreferences().edit().putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_MOST_USE_LINE, true).commit();
	}

	/**
	 * 加载路况信息
	 */
	private void loadRoadCondition() {
		networkManager.getTrafficCondition(lineName, direction, new TrafficConditionListenerImpl());
	}

	/**
	 * Compares the name against every item's station name, segments included, and returns the
	 * first match or -1.
	 */
	private int indexOf(String stationName) {
		LineDetailItem item;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			item = items.get(i);
			if (stationName.equals(item.getStationName())) {
				return i;
			}
		}
		return -1;
	}

	/* 封装了item点击方式，既可以适用于点击也可以适用于长按 */
	private void lineDetailItemClick(int position) {
		LineDetailItem item = lineDetailAdapter.getItem(position);
		if (item.isStation()) {
			waitingStation = item.getStationName();
		} else {
			waitingStation = lineDetailAdapter.getItem(position - 1).getStationName();
		}
		busOverlayItem = null;
		setWaitingStation();
		loadReachtimeInfo();
	}

	/* 取消之前的提前通知设置，重新设置并保存 */
	private void refreshNotificationService() {
		if (notifyWaitingStationItem != null && notifyPreStationItem != null) {
			notifyPreStationItem.setNotifyPreStation(false);
			notifyWaitingStationItem.setNotifyWaitingStation(false);
		}
		setNotifyItems();

		String startEndStation = String.format("%s-%s", tvStartStation.getText(), tvEndStation.getText());
		NotificationLine notificationLine = new NotificationLine();
		notificationLine
				.setDirection(direction)
				.setLineName(lineName)
				.setPreNotifyNum(preNotifyNum)
				.setWaitingStation(waitingStation)
				.setStartEndStation(startEndStation)
				.setPreNotifyStation(notifyPreStationItem.getStationName());
		dbManager.addNotificationLine(notificationLine);
		NotificationService_.intent(context).start();

		lineDetailAdapter.notifyDataSetChanged();
		App.getAppSharedPreferences().edit().putBoolean(NotificationLineActivity.IS_NEED_TO_REFRESH_NOTIFICATION_LINE, true).commit();
	}

	private class LineDetailItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View convertView, int position, long id) {
			lineDetailItemClick(position);
			refreshNotificationService();
			return true;
		}
	}

	private class SelectPreNotifyNum implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			preNotifyNum = which + 1;  //最小是从提前一站开始
			tvNotifyInfo.setText(String.format("提前%s站", preNotifyNum));
			refreshNotificationService();
			dialog.dismiss();
		}
	}

	/**
	 * Maps each reported bus to a list item: a station when the bus is at one, or the segment
	 * after it when between two. It keeps each item's soonest arrival and picks the nearest bus
	 * that has not yet passed the waiting station.
	 */
	private class ReachtimeInfoListener implements DataListener<List<Map<String, String>>> {

		@Override
		public void onSuccess(List<Map<String, String>> list) {
			// With no station items, the bus positions cannot be placed anywhere, so only the tip
			// text is shown.
			if (items == null || items.size() == 0) { //没有站点数据时，实时数据也没意义
				loadingDialog.cancel();
				tvTipBoard.setText(R.string.temporarily_no_info_about_that_line);
				return;
			}
			clearReachtimeInfo();
			LineDetailItem minReachtimeItem = null;
			for (Map<String, String> map : list) {
				String timeCost = map.get("timeCost");
				String staNum = map.get("staNum");
				String curStaName = map.get("curStaName");
				String busId = map.get("busId");
				String busLng = map.get("busLng");
				String busLat = map.get("busLat");
				//curStaName含">"时，车辆位于">"前站点的下一个item
				int position;
				// A name like "A>B" means the bus is between stations, so it goes on the segment
				// item right after "A". If "A" is not found, the bus is not on the list.
				if (curStaName.contains(">")) {
					String preStaName = curStaName.split(">")[0];
					int preStaPosition = indexOf(preStaName);
					position = preStaPosition == -1 ? -1 : preStaPosition + 1;
				} else {
					position = indexOf(curStaName);
				}
				//定位到站点item
				if (position != -1) {
					LineDetailItem item = items.get(position);
					// When several buses share an item, the smallest time is kept with its bus id;
					// for example, 120 then 90 leaves 90.
					if (item.getBusCount() > 0) {
						if (Integer.parseInt(timeCost) < Integer.parseInt(item.getReachTime())) {
							item.setReachTime(timeCost).setBusId(busId);
						}
					} else {
						item.setReachTime(timeCost).setBusId(busId);
					}
					int busCount = item.getBusCount() + 1;
					item.setBusCount(busCount).setStationNum(staNum);

					// Only buses with at least one station left count. The smallest count wins, so
					// 1 beats 3, and on a tie the first bus seen stays.
					if (Integer.parseInt(item.getStationNum()) >= 1) {
						if (minReachtimeItem == null) {
							minReachtimeItem = item;
						} else {
							if (Integer.parseInt(item.getStationNum()) < Integer.parseInt(minReachtimeItem.getStationNum())) {
								minReachtimeItem = item;
							}
						}
					}

					//每部车一个Bus，用于在地图中绘制
					Bus bus = new Bus();
					bus
							.setBusId(busId)
							.setLatitude(Double.parseDouble(busLat))
							.setLongitude(Double.parseDouble(busLng))
							.setCurrentStation(curStaName)
							.setReachTime(timeCost)
							.setStationNum(Integer.parseInt(staNum));
					buses.add(bus);
				}
			}
			lineDetailAdapter.notifyDataSetChanged();
			// Road conditions are fetched again on every refresh while they are switched on.
			if (isOpenRoadCondition) {
				loadRoadCondition();
			}
			if (minReachtimeItem != null) {
				minBusId = minReachtimeItem.getBusId();
				// Clearing the drawables removes the apology icon left by an earlier empty or
				// failed result.
				tvTipBoard.setCompoundDrawables(null, null, null, null);
				String reachTime = ParserUtil.parseReachtimeInfo(minReachtimeItem.getStationNum(), minReachtimeItem.getReachTime());
				String tipInfo = ParserUtil.parseArrivingInfo(Integer.parseInt(minReachtimeItem.getStationNum()), minReachtimeItem.getBusId(), reachTime, waitingStation);
				tvTipBoard.setText(tipInfo);
			} else {
				tvTipBoard.setCompoundDrawables(tipDrawable, null, null, null);
				tvTipBoard.setText(R.string.all_buses_passed);
			}
			loadingDialog.cancel();
			// Runs after buses has been refilled and minBusId updated, so the markers and the
			// auto-selected popup match this response.
			updateBusOverlayItems();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// All reach-time data is cleared so times from an earlier success are not shown as
			// current.
			clearReachtimeInfo();
			lineDetailAdapter.notifyDataSetChanged();
			tvTipBoard.setCompoundDrawables(tipDrawable, null, null, null);
			if (TextUtils.isEmpty(line.getLineName())) { //没有线路信息
				tvTipBoard.setText(R.string.temporarily_no_info_about_that_line);
				return;
			}
			String errorInfo = ParserUtil.parseReachTimeErrorInfo(errorNo, lineName);
			tvTipBoard.setText(errorInfo);
			clearOverlayItems(busOverlayItems);
			loadingDialog.cancel();
		}
	}

	/**
	 * Runs on the Timer's own thread; loadReachtimeInfo moves the work to the UI thread.
	 */
	private class RefreshRealtimeInfoTask extends TimerTask {

		@Override
		public void run() {
			loadReachtimeInfo();
		}
	}

	private class LineDetailItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			loadingDialog.show();
			lineDetailItemClick(position);
		}
	}

	private class TrafficConditionListenerImpl implements DataListener<List<Map<String, String>>> {

		@Override
		public void onSuccess(List<Map<String, String>> list) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				LineDetailItem item = lineDetailAdapter.getItem(i * 2 + 1); /*奇数索引为站点之间的路段*/
				int roadCondition = Integer.parseInt(map.get("roadCondition"));
				item.setRoadCondition(roadCondition);
			}
			lineDetailAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Throwable throwable, int errorNo, String strMsg) {
			// A network error and missing traffic data each show a message; any other code shows
			// nothing.
			if (errorNo == NetworkManager.NETWORK_ERROR) {
				showText(R.string.your_network_error);
			} else if (errorNo == NetworkManager.NO_INFO) {
				showText(R.string.temporarily_no_traffic_condition_info);
			}
		}
	}

	/**
	 * Sets the waiting station from the map popup. The station name was put in the button's tag by
	 * onTap. Markers are redrawn with the new colors, and the reach times are reloaded.
	 */
	private class SetWaitingStationClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			//隐藏
			stationPopView.setVisibility(View.GONE);
			busOverlayItem = null;
			loadingDialog.show();
			//更新item的集合状态
			waitingStation = v.getTag().toString();
			setWaitingStation();
			busOverlayItem = null;
			drawStation();
			// 重新加载reachtime信息
			loadReachtimeInfo();
		}
	}

	/**
	 * A null tap hides both popups. Tapping the selected bus or the last station again toggles its
	 * popup, using GONE - current to swap 0 and 8. Tapping a new station moves its popup to that
	 * point, raised by half the marker height. Tapping a new bus selects it and redraws its popup.
	 */
	private class LineItemizedOverlayItemTap implements LineItemizedOverlay.OnTapListener {

		@Override
		public void onTap(OverlayItem overlayItem) {
			if (overlayItem == null) {
				busPopView.setVisibility(View.GONE);
				stationPopView.setVisibility(View.GONE);
			} else {
				LineOverlayItem lineOverlayItem = (LineOverlayItem) overlayItem;
				if (lineOverlayItem.getType() == LineOverlayItem.TYPE_BUS) {  //车辆node
					if (lineOverlayItem == busOverlayItem) {
						int visibility = View.GONE - busPopView.getVisibility();
						busPopView.setVisibility(visibility);
					} else {
						busOverlayItem = lineOverlayItem;
						busPopView.setVisibility(View.VISIBLE);
						updateBusPopView();
					}
				} else { //站点node
					//是否为上次点击的站点
					if (lineOverlayItem.getSnippet().equals(tvStationPopStation.getText().toString())) {
						int visibility = View.GONE - stationPopView.getVisibility();
						stationPopView.setVisibility(visibility);
					} else {
						btnStationPopSetWaitingStation.setTag(lineOverlayItem.getSnippet());
						MapView.LayoutParams params = (MapView.LayoutParams) stationPopView.getLayoutParams();
						params.x = 0;
						params.y = -lineOverlayItem.getMarker().getBounds().height() / 2;
						params.point = lineOverlayItem.getPoint();
						mapView.updateViewLayout(stationPopView, params);
						stationPopView.setVisibility(View.VISIBLE);
					}
					tvStationPopStation.setText(lineOverlayItem.getSnippet());
				}
			}
		}
	}
}
