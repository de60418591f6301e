/*
 * Shows a map centred on the device's located position, fetches the bus stations near that
 * position, and shows each one both as a pin on the map and as a row in a list with its distance.
 * requestNearbyStation and locateClick both read the current fix from LocationManager; when there
 * is no fix yet, each registers its own listener so that it runs again once a fix arrives.
 * locateClick writes the converted position into curPosition, and GetNearbyStations reads that
 * shared point to work out each station's distance. Tapping a pin fills and slides in an info
 * panel, and tapping that panel or a list row opens the station detail screen. The MapView is
 * paused, resumed and destroyed along with the fragment.
 */
package com.bradenex.xbus.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseFragment;
import cn.telvalix.lxy.util.LogUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bradenex.xbus.R;
import com.bradenex.xbus.StationDetailActivity_;
import com.bradenex.xbus.adapter.StationInfoAdapter;
import com.bradenex.xbus.bean.LineItemizedOverlay;
import com.bradenex.xbus.bean.StationInfoItem;
import com.bradenex.xbus.manager.DataListener;
import com.bradenex.xbus.manager.LocationManager;
import com.bradenex.xbus.manager.MapManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SimpleBDLocationListener;
import com.bradenex.xbus.util.ParserUtil;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_nearby)
public class NearbyFragment extends BaseFragment {

	@ViewById
	protected MapView mapView;
	@ViewById
	protected RadioGroup rgSearch;
	@ViewById
	protected RelativeLayout rlHeader;
	@ViewById
	protected ListView lvStations;
	@ViewById
	protected RelativeLayout rlStations;
	@ViewById
	protected TextView tvName;
	@ViewById
	protected TextView tvDistance;
	@ViewById
	protected RelativeLayout rlStationInfo;
	private MapController mapController;
	private LineItemizedOverlay stationOverlay;
	private StationInfoAdapter stationInfoAdapter;
	private Drawable stationMarker;
	/**
	 * Holds the point in E6 integer coordinates (degrees times one million). The reference is
	 * final, but locateClick changes its fields in place, so GetNearbyStations measures from the
	 * last located point, or from this default until a fix arrives.
	 */
	private final GeoPoint curPosition = new GeoPoint(22598754, 113997331);
	private final LocationManager locationManager = LocationManager
			.getInstance();
	private final NetworkManager networkManager = NetworkManager.getInstance();
	/**
	 * One listener each, so asking again before the first fix waits once, not once per ask.
	 */
	private final BDLocationListener requestOnFix = new SimpleBDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			requestNearbyStation();
		}
	};
	private final BDLocationListener locateOnFix = new SimpleBDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			locateClick();
		}
	};

	private MyLocationOverlay myLocationOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before the views exist, so MapManager is set up before init registers
		// the map view with its BMapManager.
		MapManager.getInstance().init();
	}

	@AfterViews
	protected void init() {
		mapController = mapView.getController();
		myLocationOverlay = new MyLocationOverlay(mapView);

		mapView.getOverlays().add(myLocationOverlay);
		mapView.setBuiltInZoomControls(false);
		mapController.setCenter(curPosition);
		mapController.setZoom(16f);
		mapView.regMapViewListener(MapManager.getInstance().getBMapManager(),
				null);

		stationMarker = getResources().getDrawable(R.drawable.pin);
		// A Drawable starts with empty bounds, so without this the marker would be drawn at zero
		// size.
		stationMarker.setBounds(0, 0, stationMarker.getMinimumWidth(),
				stationMarker.getMinimumHeight());
		stationOverlay = new LineItemizedOverlay(stationMarker, mapView);
		stationOverlay.setOnTapListener(new TapStation());
		mapView.getOverlays().add(stationOverlay);

		// Both calls either act on an existing fix or defer themselves through their listeners, so
		// the stations and the map centre fill in once a location is known.
		requestNearbyStation();
		locateClick();
		stationInfoAdapter = new StationInfoAdapter(activity, -1);
		lvStations.setAdapter(stationInfoAdapter);
		lvStations.setOnItemClickListener(new StationInfoItemClick());
		rgSearch.setOnCheckedChangeListener(new SearchCheckChange());
		rlStationInfo.setAnimationCacheEnabled(true);
	}

	private void requestNearbyStation() {
		if (locationManager.isLocatedSucceed()) {
			BDLocation location = locationManager.getLocation();
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// Passes longitude first, then latitude, in raw degrees from the fix, with a radius
			// argument of 0.75; the reply arrives in GetNearbyStations.
			networkManager.getNearbyStaByLocation(longitude, latitude, .75f,
					new GetNearbyStations());
		} else {
			// retry once a location fix arrives
			locationManager.addBDLocationListener(requestOnFix);
		}
	}

	@Click(R.id.ivPlus)
	protected void plusClick() {
		mapController.zoomIn();
	}

	@Click(R.id.ivMinus)
	protected void minusClick() {
		mapController.zoomOut();
	}

	@Click(R.id.ivLocate)
	protected void locateClick() {
		if (locationManager.isLocatedSucceed()) {
			BDLocation location = locationManager.getLocation();
			double lng = location.getLongitude();
			double lat = location.getLatitude();
			// Converts degrees to E6 integers, e.g. 22.598754 becomes 22598754; the cast drops
			// anything finer than a microdegree.
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			// The fix is taken as GCJ coordinates and converted to the map's Baidu coordinates, so
			// the marker matches the map tiles.
			GeoPoint baiduPoint = CoordinateConvert.fromGcjToBaidu(point);
			int latitude = baiduPoint.getLatitudeE6();
			int longitude = baiduPoint.getLongitudeE6();
			// Updates the shared point in place rather than replacing it, because curPosition is
			// final and GetNearbyStations reads it for distances.
			curPosition.setLatitudeE6(latitude);
			curPosition.setLongitudeE6(longitude);
			LogUtil.e(curPosition.toString());

			LocationData locationData = new LocationData();
			// LocationData takes degrees, so the E6 values are divided back, e.g. 22598754 becomes
			// 22.598754.
			locationData.latitude = latitude / 1e6;
			locationData.longitude = longitude / 1e6;
			myLocationOverlay.setData(locationData);
			mapView.refresh();
			mapController.animateTo(curPosition);
		} else {
			locationManager.addBDLocationListener(locateOnFix);
		}
	}

	@Click(R.id.rbtnRefresh)
	protected void searchClick() {
		// Repeats the start-up pair, refetching stations and recentring the map on the latest fix.
		requestNearbyStation();
		locateClick();
	}

	@Click(R.id.rlStationInfo)
	protected void stationInfoClick() {
		String stationName = tvName.getText().toString();
		startStationDetailActivity(stationName);
	}

	/**
	 * Used both by the info panel and by list rows; the name travels under the "stationName"
	 * extra, the same key StationFragment uses.
	 */
	private void startStationDetailActivity(String stationName) {
		Intent intent = StationDetailActivity_.intent(activity).get();
		intent.putExtra("stationName", stationName);
		startActivity(intent);
	}

	private class GetNearbyStations implements
			DataListener<List<Map<String, String>>> {

		@Override
		public void onSuccess(List<Map<String, String>> data) {
			// Clearing both first means each reply replaces the pins and rows instead of adding to
			// them.
			stationOverlay.removeAll();
			stationInfoAdapter.clear();

			for (Map<String, String> map : data) {
				String staLat = map.get("staLat");
				String staLng = map.get("staLng");
				String staName = map.get("staName");
				// Each map must hold numeric "staLat" and "staLng" strings; Double.parseDouble
				// throws on a missing or malformed value. Station points go through the same
				// GCJ-to-Baidu conversion as the device fix, so both are compared in one
				// coordinate system.
				int longitude = (int) (Double.parseDouble(staLng) * 1e6);
				int latitude = (int) (Double.parseDouble(staLat) * 1e6);
				GeoPoint point = new GeoPoint(latitude, longitude);
				GeoPoint baiduPoint = CoordinateConvert.fromGcjToBaidu(point);

				// Measures from curPosition as it stands when the reply is handled and truncates
				// to an int before ParserUtil formats it after the prefix "距离你" ("distance from
				// you").
				int distance = (int) DistanceUtil.getDistance(baiduPoint,
						curPosition);
				String formatDistance = String.format("距离你%s",
						ParserUtil.parseDistance(distance));

				// The title carries the station name and the snippet the distance text; TapStation
				// reads them back into the info panel.
				OverlayItem stationOverlayItem = new OverlayItem(baiduPoint,
						staName, formatDistance);
				stationOverlayItem.setMarker(stationMarker);
				stationOverlay.addItem((stationOverlayItem));

				StationInfoItem stationInfoItem = new StationInfoItem();
				stationInfoItem.setStationName(staName).setDistance(
						formatDistance);
				stationInfoAdapter.add(stationInfoItem);
			}

			// Redraws the map so the newly added pins appear.
			mapView.refresh();
		}

		@Override
		public void onFailure(Throwable error, int statusCode, String content) {
			// Only NETWORK_ERROR and NO_INFO show a message. Any other failure code is silent.
			if (statusCode == NetworkManager.NETWORK_ERROR) {
				showText(R.string.your_network_error);
			} else if (statusCode == NetworkManager.NO_INFO) {
				showText(R.string.no_search_result_of_stations);
			}
		}

	}

	@Override
	public void onPause() {
		// The map view is paused before the fragment itself pauses, and in onResume it is resumed
		// after the fragment resumes.
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mapView.destroy();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	private class TapStation implements LineItemizedOverlay.OnTapListener {

		@Override
		public void onTap(OverlayItem item) {
			// a null item means the tap missed every station: slide the info panel away
			if (item == null) {
				// Moves the panel from its place down by its own full height over 250 ms; the
				// panel is set to GONE right after the animation is attached.
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1.0f);
				animation.setDuration(250);
				rlStationInfo.setAnimation(animation);
				rlStationInfo.setVisibility(View.GONE);
			} else {
				tvName.setText(item.getTitle());
				tvDistance.setText(item.getSnippet());
				// The panel is made visible first, then slides up from one panel height below into
				// place.
				rlStationInfo.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0);
				animation.setDuration(250);
				rlStationInfo.setAnimation(animation);
			}
		}
	}

	private class SearchCheckChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the map button hides the station list panel; any other checked id shows it.
			if (checkedId == R.id.rbtnMap) {
				rlStations.setVisibility(View.GONE);
			} else {
				rlStations.setVisibility(View.VISIBLE);
			}
		}

	}

	private class StationInfoItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes the adapter directly, since the list has no header views.
			String stationName = stationInfoAdapter.getItem(position)
					.getStationName();
			startStationDetailActivity(stationName);
		}

	}
}
