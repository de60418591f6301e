/*
 * Lists transit plans between a start and an end point and lets the user swap the two or edit
 * either one. init builds the end node from intent extras and the start node from the current
 * device location, then runs transitSearch. transitSearch shows a loading dialog and asks the
 * shared search manager for routes, and BusLineSearch turns the result into list rows. The nodes
 * are mutable fields shared by the swap, edit-result and search paths, and every change to them
 * ends in a fresh transitSearch. Tapping a row opens the detail screen and passes the row's
 * position as the plan index.
 */
package com.bradenex.xbus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bradenex.xbus.adapter.TransferListAdapter;
import com.bradenex.xbus.bean.Distance;
import com.bradenex.xbus.bean.TransferListItem;
import com.bradenex.xbus.manager.LocationManager;
import com.bradenex.xbus.manager.SearchManager;
import com.bradenex.xbus.manager.SimpleMKSearchListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_transfer_list)
public class TransferListActivity extends BaseActivity
{
	/******************************************************** Constants ********************************************************/
	public static final String NAME = "name";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String END_NAME = "endName";
	public static final String END_LONGITUDE = "endLongitude";
	public static final String END_LATITUDE = "endLatitude";
	/**
	 * Name given to the start node when it comes from the device location. The start label shows a
	 * string resource instead.
	 */
	private final String CURRENT_LOCATION = "当前位置";
	/**
	 * Request codes that onActivityResult uses to decide which node the picked place replaces.
	 */
	private final int REQUEST_EDIT_START = 1;
	private final int REQUEST_EDIT_END = 2;

	/******************************************************** Variables ********************************************************/
	private MKPlanNode startNode = new MKPlanNode();
	private MKPlanNode endNode = new MKPlanNode();
	private TransferListAdapter transferListAdapter;
	private LoadingDialog loadingDialog;

	@ViewById
	protected Button btnChange;
	@ViewById
	protected TextView tvStart;
	@ViewById
	protected TextView tvEnd;
	@ViewById
	protected ListView lvTransferList;
	private final SearchManager searchManager = SearchManager.getInstance();
	private final LocationManager locationManager = LocationManager.getInstance();

	/********************************************************* Actions *********************************************************/
	@AfterViews
	protected void init()
	{
		loadingDialog = new LoadingDialog(context);

		Intent intent = getIntent();
		// 终点
		String endName = intent.getStringExtra(END_NAME);
		// Coordinates travel as integers in millionths of a degree. A missing extra gives 0, so
		// the point falls at latitude 0 and longitude 0.
		int endLongitude = intent.getIntExtra(END_LONGITUDE, 0);
		int endLatitude = intent.getIntExtra(END_LATITUDE, 0);
		GeoPoint endPoint = new GeoPoint(endLatitude, endLongitude);
		endNode.name = endName;
		endNode.pt = endPoint;

		// 起点
		int startLongitude = (int) (locationManager.getLocation().getLongitude() * 1E6);
		int startLatitude = (int) (locationManager.getLocation().getLatitude() * 1E6);
		GeoPoint startPoint = new GeoPoint(startLatitude, startLongitude);
		// The device location is converted from GCJ coordinates into the map library's coordinate
		// system. End points from the search screen arrive already in that system.
		startPoint = CoordinateConvert.fromGcjToBaidu(startPoint);
		startNode.name = CURRENT_LOCATION;
		startNode.pt = startPoint;

		// 显示
		tvStart.setText(R.string.current_location);
		tvEnd.setText(endName);

		transferListAdapter = new TransferListAdapter(context, -1);
		lvTransferList.setAdapter(transferListAdapter);
		// The click listener passes the tapped row's position straight through as the plan index,
		// so row order must match the result's plan order.
		lvTransferList.setOnItemClickListener(new TransferListItemClick());

		transitSearch();
	}

	/********************************************************** Click **********************************************************/
	@Click(R.id.tvStart)
	protected void startClick()
	{
		startTransferSearchActivity(REQUEST_EDIT_START);
	}

	@Click(R.id.tvEnd)
	protected void endClick()
	{
		startTransferSearchActivity(REQUEST_EDIT_END);
	}

	private void startTransferSearchActivity(final int requestCode)
	{
		// The search screen reads this extra to choose its edit adapters instead of the ones used
		// by the fragment.
		Intent intent = TransferSearchActivity_.intent(context).get();
		intent.putExtra(TransferSearchActivity.FROM, getClass().getSimpleName());
		startActivityForResult(intent, requestCode);
	}

	@Click(R.id.llBack)
	protected void backClick()
	{
		finish();
	}

	@Click(R.id.btnChange)
	protected void changeClick()
	{
		String temp = tvStart.getText().toString();
		tvStart.setText(tvEnd.getText());
		tvEnd.setText(temp);

		// The nodes are swapped along with the labels, so the next search really runs in the
		// reverse direction and does not just relabel the rows.
		MKPlanNode tempNode = startNode;
		startNode = endNode;
		endNode = tempNode;

		transitSearch();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// A cancelled pick leaves both nodes as they were and starts no search.
		if (resultCode == RESULT_OK)
		{
			final String name = data.getStringExtra(NAME);
			final int longitude = data.getIntExtra(LONGITUDE, 0);
			final int latitude = data.getIntExtra(LATITUDE, 0);
			GeoPoint geoPoint = new GeoPoint(latitude, longitude);

			// The request code chooses which node and label take the returned name and point. Any
			// other code changes neither node but still triggers a search.
			if (requestCode == REQUEST_EDIT_START)
			{
				startNode.name = name;
				startNode.pt = geoPoint;
				tvStart.setText(name);
			}
			if (requestCode == REQUEST_EDIT_END)
			{
				endNode.name = name;
				endNode.pt = geoPoint;
				tvEnd.setText(name);
			}

			transitSearch();
		}
	}

	protected void transitSearch()
	{
		// The list is cleared before the request, so stale plans never show while a new search is
		// pending.
		loadingDialog.show();
		transferListAdapter.clear();
		searchManager.transitSearch(startNode, endNode, new BusLineSearch());
	}

	/******************************************************* Listeners *******************************************************/
	private class BusLineSearch extends SimpleMKSearchListener
	{
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError)
		{
			// If the user dismissed the loading dialog, the late result is dropped and the cleared
			// list stays empty.
			if (loadingDialog.isCancel())
				return;

			loadingDialog.cancel();

			// Both a missing result and a result with no plans show the same message.
			if (result == null || result.getNumPlan() == 0)
			{
				showText(R.string.no_transfer_search_result);
				return;
			}

			List<TransferListItem> items = new ArrayList<TransferListItem>();
			for (int i = 0; i < result.getNumPlan(); i++)
			{
				TransferListItem item = new TransferListItem();
				MKTransitRoutePlan plan = result.getPlan(i);

				// Underscores in the plan summary are shown as arrows between the segments.
				String transferName = plan.getContent().replace('_', '→');
				Distance totalDistance = searchManager.convertDistance(plan.getDistance());
				Distance walkDistance = searchManager.calculateWalkDistance(plan);
				item.setTransferName(transferName).setTotalDistance(totalDistance.getValue()).setTotalDistanceUnit(totalDistance.getUnit()).setWalkDistance(walkDistance.getValue()).setWalkDistanceUnit(walkDistance.getUnit());
				items.add(item);
			}

			// calculateLessInfo has to run before the two position lists are read. Those positions
			// index into items, which follow the result's plan order.
			searchManager.calculateLessInfo();
			for (Integer position : searchManager.getMinWalkDistancePositions())
				items.get(position).setLessWalk(true);
			for (Integer position : searchManager.getMinTransferNumPositions())
				items.get(position).setLessTransfer(true);

			transferListAdapter.addAll(items);
		}
	}

	private class TransferListItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id)
		{
			// The adapter holds exactly the rows built in BusLineSearch, in plan order, so this
			// position is also the plan index the detail screen looks up.
			TransferListItem item = transferListAdapter.getItem(position);

			String transferName = item.getTransferName();
			String walkDistance = item.getWalkDistance();
			String totalDistance = item.getTotalDistance();
			String walkDistanceUnit = item.getWalkDistanceUnit();
			String totalDistanceUnit = item.getTotalDistanceUnit();
			boolean isLessWalk = item.isLessWalk();
			boolean isLessTransfer = item.isLessTransfer();

			Intent intent = TransferDetailActivity_.intent(context).get();
			intent.putExtra(TransferDetailActivity.TRANSFER_NAME, transferName);
			intent.putExtra(TransferDetailActivity.WALK_DISTANCE, walkDistance);
			intent.putExtra(TransferDetailActivity.TOTAL_DISTANCE, totalDistance);
			intent.putExtra(TransferDetailActivity.WALK_DISTANCE_UNIT, walkDistanceUnit);
			intent.putExtra(TransferDetailActivity.TOTAL_DISTANCE_UNIT, totalDistanceUnit);
			intent.putExtra(TransferDetailActivity.IS_LESS_WALK, isLessWalk);
			intent.putExtra(TransferDetailActivity.IS_LESS_TRANSFER, isLessTransfer);
			intent.putExtra(TransferDetailActivity.PLAN_POSITION, position);
			// Sends the label texts, not the node names. After a swap or an edit the labels follow
			// the nodes, so the detail screen shows the current start and end.
			intent.putExtra(TransferDetailActivity.START, tvStart.getText());
			intent.putExtra(TransferDetailActivity.END, tvEnd.getText());
			startActivity(intent);
		}
	}
}
