/*
 * Shows the steps of one transit plan: the plan is read from the shared search manager's current
 * result by the position passed in the intent, and the summary fields come from intent extras.
 * init reads the extras, fills the header views, fetches the plan and then calls loadPlanDetail.
 * That method builds an ordered list of start, walking, ride and end rows and hands it to the list
 * adapter. The plan position only finds the right plan while the search manager still holds the
 * result the list screen displayed.
 */
package com.bradenex.xbus;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.bradenex.xbus.adapter.PlanAdapter;
import com.bradenex.xbus.bean.PlanItem;
import com.bradenex.xbus.manager.SearchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_transfer_detail)
public class TransferDetailActivity extends BaseActivity
{
	/******************************************************** Constants ********************************************************/
	public static final String TRANSFER_NAME = "transferName";
	/**
	 * Keys for the intent extras that the list screen fills when an entry is tapped. A missing
	 * boolean extra reads as false, and a missing position reads as 0, which is the first plan.
	 */
	public static final String WALK_DISTANCE = "walkDistance";
	public static final String TOTAL_DISTANCE = "totalDistance";
	public static final String WALK_DISTANCE_UNIT = "walkDistanceUnit";
	public static final String TOTAL_DISTANCE_UNIT = "totalDistanceUnit";
	public static final String IS_LESS_WALK = "isLessWalk";
	public static final String IS_LESS_TRANSFER = "isLessTransfer";
	public static final String PLAN_POSITION = "planPosition";
	public static final String START = "start";
	public static final String END = "end";

	/******************************************************** Variables ********************************************************/
	private String start;
	private String end;
	/**
	 * Set in init before loadPlanDetail runs; loadPlanDetail reads its lines and walking routes
	 * and would fail if this were still null.
	 */
	private MKTransitRoutePlan plan;
	private PlanAdapter planAdapter;
	@ViewById
	protected TextView tvTransferName;
	@ViewById
	protected TextView tvWalkDistance;
	@ViewById
	protected TextView tvTotalDistance;
	@ViewById
	protected TextView tvWalkDistanceUnit;
	@ViewById
	protected TextView tvTotalDistanceUnit;
	@ViewById
	protected ImageView ivLessWalk;
	@ViewById
	protected ImageView ivLessTransfer;
	@ViewById
	protected ListView lvPlan;
	private final SearchManager searchManager = SearchManager.getInstance();

	/********************************************************* Actions *********************************************************/
	@AfterViews
	protected void init()
	{
		planAdapter = new PlanAdapter(context, -1);
		lvPlan.setAdapter(planAdapter);

		Intent intent = getIntent();
		String transferName = intent.getStringExtra(TRANSFER_NAME);
		String walkDistance = intent.getStringExtra(WALK_DISTANCE);
		String totalDistance = intent.getStringExtra(TOTAL_DISTANCE);
		String walkDistanceUnit = intent.getStringExtra(WALK_DISTANCE_UNIT);
		String totalDistanceUnit = intent.getStringExtra(TOTAL_DISTANCE_UNIT);
		boolean isLessWalk = intent.getBooleanExtra(IS_LESS_WALK, false);
		boolean isLessTransfer = intent.getBooleanExtra(IS_LESS_TRANSFER, false);
		// Index into the search result's plans. It matches because the list screen adds one row
		// per plan in result order.
		int planPosition = intent.getIntExtra(PLAN_POSITION, 0);
		start = intent.getStringExtra(START);
		end = intent.getStringExtra(END);

		tvTransferName.setText(transferName);
		tvWalkDistance.setText(walkDistance);
		tvTotalDistance.setText(totalDistance);
		tvWalkDistanceUnit.setText(walkDistanceUnit);
		tvTotalDistanceUnit.setText(totalDistanceUnit);

		if (isLessWalk)
			ivLessWalk.setVisibility(View.VISIBLE);
		else
			ivLessWalk.setVisibility(View.GONE);

		if (isLessTransfer)
			ivLessTransfer.setVisibility(View.VISIBLE);
		else
			ivLessTransfer.setVisibility(View.GONE);

		// Depends on the search manager still holding the result the list was built from. A newer
		// search would return a different plan for the same index.
		plan = searchManager.getResult().getPlan(planPosition);

		loadPlanDetail();
	}

	private void loadPlanDetail()
	{
		List<PlanItem> items = new ArrayList<PlanItem>();

		PlanItem startItem = new PlanItem();
		// The start row is inserted at index 0 so the origin name always comes first, whatever
		// follows.
		startItem.setType(PlanItem.TYPE_START).setTsStart(start);
		items.add(0, startItem);

		int lineNum = plan.getNumLines();
		int routeNum = plan.getNumRoute();
		int i, j;
		// i walks the ride lines and j walks the walking routes. A walking route is consumed only
		// when its index is the line just before i, so each route appears at most once and in
		// order.
		for (i = 0, j = 0; i < lineNum; i++)
		{
			MKLine line = plan.getLine(i);

			// A walking route that follows the previous line comes before this line
			if (j < routeNum)
			{
				MKRoute route = plan.getRoute(j);
				// Only one route is tested per line. An index of -1 matches i = 0 and puts the
				// walk before the first ride. For example, with lines L0 and L1 and route indices
				// -1, 0 and 1, the rows are walk, L0, walk, L1, and the route with index 1 is left
				// for the step after the loop.
				if (route.getIndex() == i - 1)
				{
					j++;
					PlanItem routeItem = new PlanItem();
					routeItem.setType(PlanItem.TYPE_ROUTE).setTrRoute(String.format("步行<font color='#00c3a5'>%s</font>米", route.getDistance()));
					items.add(routeItem);
				}
			}

			PlanItem lineItem = new PlanItem();
			lineItem.setType(PlanItem.TYPE_LINE).setTlOnStop(line.getGetOnStop().name).setTlOffStop(line.getGetOffStop().name).setLineType(line.getType());
			// A line of type 0 gets its title upper-cased with an English locale and drawn bold
			// and underlined. Every other type shows the title as given. Both variants include the
			// count of stops passed.
			if (line.getType() == 0)
				lineItem.setTlTitle(String.format("乘坐<font color='#00c3a5'><u><b>%s</b></u></font>，经过<font color='#00c3a5'>%s</font>站", line.getTitle().toUpperCase(Locale.ENGLISH), line.getNumViaStops()));
			else
				lineItem.setTlTitle(String.format("乘坐<font color='#00c3a5'>%s</font>，经过<font color='#00c3a5'>%s</font>站", line.getTitle(), line.getNumViaStops()));
			items.add(lineItem);
		}

		// After the loop i equals lineNum, so this adds a walk that follows the last ride. In the
		// example above, j is 2, which equals routeNum - 1, and route 2 has index 1, which equals
		// i - 1, so the final walk is appended before the end row.
		if (routeNum > 0 && j == routeNum - 1 && plan.getRoute(j).getIndex() == i - 1)
		{
			MKRoute route = plan.getRoute(j);
			PlanItem routeItem = new PlanItem();
			routeItem.setType(PlanItem.TYPE_ROUTE).setTrRoute(String.format("步行<font color='#00c3a5'>%s</font>米", route.getDistance()));
			items.add(routeItem);
		}

		PlanItem endItem = new PlanItem();
		endItem.setType(PlanItem.TYPE_END).setTeEnd(end);
		items.add(endItem);

		// Clearing the adapter first keeps a repeated call from appending a second copy of the
		// rows.
		planAdapter.clear();
		planAdapter.addAll(items);
	}

	/********************************************************** Click **********************************************************/
	@Click(R.id.llBack)
	protected void backClick()
	{
		finish();
	}
}
