/*
 * Shows the user's past line searches and opens a line's detail screen when one is tapped. init
 * builds a clear-history footer, attaches the adapter and calls loadLineHistory. That method reads
 * line names from the database on a background thread and passes them to refreshList on the UI
 * thread. refreshList shows the history panel and footer only when at least one name exists.
 * Tapping the input box or search icon opens a separate search screen, and onResume reloads only
 * when a shared-preferences flag is set, then clears the flag.
 */
package com.bradenex.xbus.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.telvalix.lxy.app.BaseFragment;

import com.bradenex.xbus.LineDetailActivity;
import com.bradenex.xbus.LineDetailActivity_;
import com.bradenex.xbus.LineSearchActivity_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.adapter.SearchHistoryAdapter;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_station_or_line)
public class LineFragment extends BaseFragment {
	
	/**
	 * Views injected by id once the layout is inflated; they stay null until the AfterViews step,
	 * so init is the first place they may be used.
	 */
	@ViewById
	protected EditText edtInput;
	@ViewById
	protected RelativeLayout rlHistory;
	@ViewById
	protected ListView lvHistory;
	@ViewById
	protected ImageView ivSearch;
	
	protected DatabaseManager dbManager = DatabaseManager.getInstance();
	protected SearchHistoryAdapter searchHistoryAdapter;
	
	/**
	 * Footer holding the clear-history button, built once in init and then added or removed by
	 * refreshList as the history fills or empties.
	 */
	private LinearLayout llFooter;
	
	private class HistoryItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			
			// pos indexes the adapter directly because this list never gets header views; the
			// detail screen opens with an empty waiting station and direction 1.
			String lineName = searchHistoryAdapter.getItem(pos);
			Intent intent = LineDetailActivity_.intent(activity).get();
			intent.putExtra(LineDetailActivity.LINE_NAME, lineName);
			intent.putExtra(LineDetailActivity.WAITING_STATION, "");
			intent.putExtra(LineDetailActivity.DIRECTION, 1);
			startActivity(intent);
		}
		
	}
	
	private class clearHistroyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The records are deleted first and the list is reloaded afterwards, so the now empty
			// result hides the panel and footer.
			dbManager.clearLineSearchRecords();
			
			loadLineHistory();
		}
		
	}

	@Background
	protected void loadLineHistory() {

		// Runs off the UI thread; the names are handed to refreshList, which runs on the UI thread
		// because views may only be changed there.
		List<String> lineNames = dbManager.getSearchHistoryLineNames();
		
		refreshList(lineNames);
	}
	
	@UiThread
	protected void refreshList(List<String> lineNames) {
		
		searchHistoryAdapter.clear();
		
		searchHistoryAdapter.addAll(lineNames);
		
		if(searchHistoryAdapter.getCount() > 0) {
			rlHistory.setVisibility(View.VISIBLE);
			
			// The count check keeps repeated reloads from adding the same footer a second time.
			if(lvHistory.getFooterViewsCount() == 0) {
				lvHistory.addFooterView(llFooter);
			}
		} else {
			rlHistory.setVisibility(View.GONE);
			lvHistory.removeFooterView(llFooter);
		}
	}
	
	@AfterViews
	protected void init() {
		edtInput.setHint(R.string.search_line);
		
		llFooter = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.list_footer_clear_history, null, false);
		Button btnClearHistory = (Button) llFooter.findViewById(R.id.btnClearHistory);
		btnClearHistory.setOnClickListener(new clearHistroyClick());
		// The footer is added before setAdapter so the list wraps its adapter for footers
		lvHistory.addFooterView(llFooter);
		
		
		searchHistoryAdapter = new SearchHistoryAdapter(activity, -1);
		lvHistory.setAdapter(searchHistoryAdapter);
		// Removed right after setAdapter so the footer only shows once refreshList finds history;
		// the adapter stays wrapped, so later addFooterView calls still work.
		lvHistory.removeFooterView(llFooter);
		
		lvHistory.setOnItemClickListener(new HistoryItemClick());
		
		loadLineHistory();
	}
	

	@Click({R.id.edtInput, R.id.ivSearch})
	protected void inputClick() {
		LineSearchActivity_.intent(activity).start();
	}
	
	
	/**
	 * Shared-preferences key read in onResume; when true, the history is reloaded once and the key
	 * is reset to false.
	 */
	public static final String IS_NEED_TO_REFRESH = "isNeedToRefreshLineSearchHistory";

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sp = com.bradenex.xbus.App.getAppSharedPreferences();

		if (sp.getBoolean(IS_NEED_TO_REFRESH, false)) {
			loadLineHistory();
			// Reset after starting the reload so later resumes skip it until the flag is set to
			// true again.
			sp.edit().putBoolean(IS_NEED_TO_REFRESH, false).commit();
		}
	}
	
}
