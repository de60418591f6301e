/*
 * Lists the user's most-used lines in a drag-sort list, with a header of add and edit buttons, and
 * lets the user reorder, remove or expand entries. loadMostUseItem reads lines from the database
 * on a background thread and converts them to items, and refreshList shows them on the UI thread.
 * The drop and remove listeners change the adapter and the database together. checkList puts an
 * empty-state header in the list whenever it has no lines. A compact copy of the header appears
 * once the full header scrolls far enough up, a badge counts notification lines, and onResume
 * reloads either part when its shared-preferences flag is set.
 */
package com.bradenex.xbus.fragment;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.telvalix.lxy.app.BaseFragment;

import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;
import com.bradenex.xbus.MostUseAddActivity_;
import com.bradenex.xbus.MostUseEditActivity_;
import com.bradenex.xbus.NotificationLineActivity_;
import com.bradenex.xbus.NotificationService_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.adapter.MostUseAdapter;
import com.bradenex.xbus.bean.MostUseItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.bean.NotificationLine;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_most_use)
public class MostUseFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Request codes for starting the add and edit screens for a result.
	 */
	private final int REQUEST_ADD = 1;
	private final int REQUEST_EDIT = 2;
	
	@ViewById
	protected Button btnEditPart, btnAddPart, btnNotifyNum;
	
	@ViewById
	protected View rlHeaderPart;
	
	@ViewById(R.id.lvMostUse)
	protected DragSortListView lvMostUse;
	
	/**
	 * Full header with add and edit buttons; it is inflated once in init and added again by
	 * checkList each time the list empties.
	 */
	protected View headerView;
	/**
	 * Empty-state header; it is null unless the last checkList call found the list empty.
	 */
	protected FrameLayout flAdd;
	private LayoutAnimationController layoutAnimationController;
	
	/**
	 * Replaced by checkList when the list empties; the listeners read this field each time, so
	 * they always act on the current adapter.
	 */
	protected MostUseAdapter mostUseAdapter;
	
	private final DatabaseManager dbManager = DatabaseManager.getInstance();
	
	protected DragSortListView.DropListener dropListener =
		new DragSortListView.DropListener()
	    {
	        @Override
	        public void drop(int from, int to)
	        {
	            // Example: dragging from 0 to 2 in [A, B, C] reads A and C, removal gives [B, C],
	            // insertion at 2 gives [B, C, A], and the database moves A to C's place.
	            if (from != to)
	            {
	                // Both items are read before the move, because remove and insert shift the
	                // positions; the database moves the line to the other's position by line name,
	                // not by index, shifting the lines between as the list does.
	                MostUseItem fromItem = mostUseAdapter.getItem(from);
	                MostUseItem toItem = mostUseAdapter.getItem(to);
	                mostUseAdapter.remove(fromItem);
	                mostUseAdapter.insert(fromItem, to);
	                dbManager.updatePosition(fromItem.getLineName(), toItem.getLineName());
	            }
	        }
	    };
	    
	    protected DragSortListView.RemoveListener removeListener =
	        new DragSortListView.RemoveListener()
	        {
	            @Override
	            public void remove(int which)
	            {
	            	// The line is removed from the adapter and deleted from the database by name
	            	// alone; checkList then adds the empty-state header if this was the last item.
	            	MostUseItem lineItem = mostUseAdapter.getItem(which);
	                mostUseAdapter.remove(lineItem);
	                
	                MostUseLine line = new MostUseLine();
	        		line.setLineName(lineItem.getLineName());
	                dbManager.removeMostUseLine(line);
	                
	                checkList();
	            }
	        };
	        
	        private class AddClick implements View.OnClickListener {

				@Override
				public void onClick(View v) {
					MostUseAddActivity_.intent(activity).start();
				}
	        	
	        }
	        
	        protected void loadNotifyInfo() {
	        	
	        	// Reads the notification lines on the calling thread and shows their count on the
	        	// badge button, hiding the badge when the count is zero.
	        	List<NotificationLine> notices = dbManager.getNotificationLines();
	        	int count = notices.size();
				if(count > 0) {
					btnNotifyNum.setText(Integer.toString(count));
					btnNotifyNum.setVisibility(View.VISIBLE);
				} else {
					btnNotifyNum.setVisibility(View.GONE);
				}
	        }
	        
	        @Click(R.id.btnNotifyNum)
	        protected void notifyNumClick() {
	        	NotificationLineActivity_.intent(activity).start();
	        }
		
	@Background
	protected void loadMostUseItem() {

		// Each database line is copied into an item that keeps its name, alive flag, position and
		// id, in the order the database returns them.
		List<MostUseLine> dataList = dbManager.getMostUseLines();
		
		List<MostUseItem> lines = new ArrayList<MostUseItem>();
		
		
		for(MostUseLine mostUseLine : dataList) {
			MostUseItem item = new MostUseItem();
			item.setLineName(mostUseLine.getLineName()).setAlive(mostUseLine.isAlive()).
			setPosition(mostUseLine.getPosition()).setId(mostUseLine.getId());
			
			lines.add(item);
		}
		
		refreshList(lines);
	}
	
	@UiThread
	protected void refreshList(List<MostUseItem> lines) {
		mostUseAdapter.clear();
		
		mostUseAdapter.addAll(lines);
		// The animation is set on every refresh so the rows animate again when the new data is
		// laid out.
		lvMostUse.setLayoutAnimation(layoutAnimationController);
		
		// Runs after filling, so the empty-state header matches the new item count.
		checkList();
	}
	
	/**
	 * When items exist, the empty-state header is removed and the field is cleared, so the next
	 * empty check inflates a fresh one.
	 */
	private void checkList() {
		if(mostUseAdapter.getCount() == 0) {
        	// An empty list rebuilds the adapter so that the empty-state header can sit below the
        	// main header: removing both headers, clearing the adapter, adding both headers and
        	// setting a new adapter keeps them in that order, with one empty-state header.
        	lvMostUse.removeHeaderView(flAdd);
        	flAdd = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.fragment_most_use_empty, null);
        	flAdd.setOnClickListener(new AddClick());
        	lvMostUse.removeHeaderView(headerView);
        	lvMostUse.setAdapter(null);
        	lvMostUse.addHeaderView(headerView, null, true);
        	lvMostUse.addHeaderView(flAdd, null, true);
        	mostUseAdapter = new MostUseAdapter(activity, 0);
			lvMostUse.setAdapter(mostUseAdapter);
        } else {
        	lvMostUse.removeHeaderView(flAdd);
        	flAdd = null;
        }
	}
	
	@AfterViews
	protected void init() {
		
		// The compact header's buttons and the full header's buttons both use this fragment's
		// onClick.
		layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,
				R.anim.animation_layout);
		
		headerView = activity.getLayoutInflater().inflate(R.layout.fragment_most_use_header, null);
		
		Button btnAdd = (Button)headerView.findViewById(R.id.btnAdd);
		Button btnEdit = (Button)headerView.findViewById(R.id.btnEdit);
		btnAdd.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		
		btnAddPart.setOnClickListener(this);
		btnEditPart.setOnClickListener(this);
		
		mostUseAdapter = new MostUseAdapter(activity, -1);
		
		// The header is added before setAdapter, the same order checkList uses when it rebuilds
		// the list.
		lvMostUse.addHeaderView(headerView, null, true);
		lvMostUse.setAdapter(mostUseAdapter);
		lvMostUse.setDropListener(dropListener);
		lvMostUse.setRemoveListener(removeListener);
		
		lvMostUse.setOnItemClickListener(new MostUseItemClick());
		lvMostUse.setOnScrollListener(new MostUseScroll());
		
		loadMostUseItem();
		
		loadNotifyInfo();
		
		// Starts the notification service each time the views are built.
		NotificationService_.intent(activity).start();
	}
	
	private class MostUseItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Taps on header rows are ignored. Every other row is wrapped by the drag-sort list,
			// so the adapter's own row view is the wrapper's first child, and that view is passed
			// to toggle.
			if (position < lvMostUse.getHeaderViewsCount()) return;
			DragSortItemView dsiv = (DragSortItemView) itemView;
			View view = dsiv.getChildAt(0);

			// list positions include the header view
			mostUseAdapter.toggle(parent, view, position-1);
		}
		
	}
	
	private class MostUseScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Checked on every scroll callback: the compact header shows once the full header's
			// top is 275 pixels or more above the list's top, and hides otherwise.
			if(headerView.getTop() <= -275) {
				rlHeaderPart.setVisibility(View.VISIBLE);
			} else {
				rlHeaderPart.setVisibility(View.GONE);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Both copies of each button share one case; the add and edit screens are started for a
		// result from this fragment.
		switch(v.getId()) {
		case R.id.btnAdd:
		case R.id.btnAddPart:
			MostUseAddActivity_.intent(this).startForResult(REQUEST_ADD);
			break;
		case R.id.btnEdit:
		case R.id.btnEditPart:
			MostUseEditActivity_.intent(this).startForResult(REQUEST_EDIT);
			break;
		}
	}
	
	@Click(R.id.rlHeaderPart)
	protected void partHeaderViewClick() {
		// Scrolls back to the top so the full header is visible again, then hides the compact
		// copy.
		lvMostUse.setSelection(0);
		rlHeaderPart.setVisibility(View.GONE);
	}
	
	public static final String IS_NEED_TO_REFRESH_MOST_USE_LINE = "isNeedToRefreshMostUseLine";
	public static final String IS_NEED_TO_REFRESH_NOTIFY_NUM = "isNeedToRefreshNotifyNum";
	
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sp = com.bradenex.xbus.App.getAppSharedPreferences();

		// Each flag is checked on its own and reset only after its reload has started, so one flag
		// being set does not reload the other part.
		if (sp.getBoolean(IS_NEED_TO_REFRESH_MOST_USE_LINE, false)) {
			loadMostUseItem();
            sp.edit().putBoolean(IS_NEED_TO_REFRESH_MOST_USE_LINE, false).commit();
		}
		
		if (sp.getBoolean(IS_NEED_TO_REFRESH_NOTIFY_NUM, false)) {
			loadNotifyInfo();
            sp.edit().putBoolean(IS_NEED_TO_REFRESH_NOTIFY_NUM, false).commit();
		}
	}
}
