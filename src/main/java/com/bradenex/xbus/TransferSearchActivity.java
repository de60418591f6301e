/*
 * Lets the user search for a place in one fixed city, and shows past searches when the input is
 * empty. init picks an adapter pair based on which screen started it, prepares the clear-history
 * footer, watches the input and hooks the POI search listener. Typing starts a POI search whose
 * results replace the list. Emptying the input, or clearing the history, reloads history from the
 * database on a background thread and then refreshes the list on the UI thread. The list shares
 * one footer view between these paths, and the history header is shown only while history rows are
 * listed.
 */
package com.bradenex.xbus;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.telvalix.lxy.app.BaseInputActivity;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.bradenex.xbus.adapter.TransferEditAdapter;
import com.bradenex.xbus.adapter.TransferEditHistoryAdapter;
import com.bradenex.xbus.adapter.TransferSearchAdapter;
import com.bradenex.xbus.adapter.TransferSearchHistoryAdapter;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.bean.TransferSearchItem;
import com.bradenex.xbus.fragment.TransferFragment;
import com.bradenex.xbus.fragment.TransferFragment_;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.MapManager;
import com.bradenex.xbus.manager.SimpleMKSearchListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_transfer)
public class TransferSearchActivity extends BaseInputActivity
{
	/******************************************************** Constants ********************************************************/
	private static final String CITY_SHENZHEN = "深圳";
	public static final String FROM = "from";

	/******************************************************** Variables ********************************************************/
	protected MKSearch mkSearch = new MKSearch();
	private TransferSearchAdapter transferSearchAdapter;
	private TransferSearchHistoryAdapter transferSearchHistoryAdapter;
	private LinearLayout llFooter;
	private final DatabaseManager dbManager = DatabaseManager.getInstance();
	@ViewById
	protected EditText edtInput;
	@ViewById
	protected Button btnCancel;
	@ViewById
	protected ListView lvInfo;
	@ViewById
	protected RelativeLayout rlHistory;

	/********************************************************* Actions *********************************************************/
	@AfterViews
	protected void init()
	{
		String from = getIntent().getStringExtra(FROM);
		// Only a launch from the transfer fragment gets the plain search adapters. Every other
		// caller, such as the transfer list screen, gets the edit variants.
		if (from.equals(TransferFragment_.class.getSimpleName()))
		{
			transferSearchHistoryAdapter = new TransferSearchHistoryAdapter(context, -1);
			transferSearchAdapter = new TransferSearchAdapter(context, -1);
		}
		else
		{
			transferSearchHistoryAdapter = new TransferEditHistoryAdapter(context, -1);
			transferSearchAdapter = new TransferEditAdapter(context, -1);
		}
		// Inflated once and reused, so adding and removing it never creates duplicates.
		llFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer_clear_history, null, false);
		Button btnClearHistory = (Button) llFooter.findViewById(R.id.btnClearHistory);
		btnClearHistory.setOnClickListener(new ClearHistoryClick());

		edtInput.addTextChangedListener(new InputTextWatcher());

		// Results arrive through AddressSearch, which updates the views directly.
		mkSearch.init(MapManager.getInstance().getBMapManager(), new AddressSearch());

		loadTransferHistory();
	}

	/********************************************************** Click **********************************************************/
	@Click(R.id.btnCancel)
	protected void cancelClick()
	{
		finish();
	}

	/******************************************************* Traditional *******************************************************/
	@Background
	protected void loadTransferHistory()
	{
		// The database read runs off the UI thread, and refreshList is the step that touches
		// views.
		List<TransferSearchHistoryItem> items = dbManager.getTransferSearchHistoryItems();
		refreshList(items);
	}

	@UiThread
	protected void refreshList(List<TransferSearchHistoryItem> items)
	{
		// Adding the footer before setAdapter makes the list accept a later addFooterView on older
		// platform versions. The footer is then removed until it is known whether any history
		// exists.
		lvInfo.addFooterView(llFooter);
		lvInfo.setAdapter(transferSearchHistoryAdapter);
		lvInfo.removeFooterView(llFooter);

		transferSearchHistoryAdapter.clear();
		transferSearchHistoryAdapter.addAll(items);
		// The header and the clear-history footer appear only when at least one history row
		// exists. The count check stops the footer from being added twice.
		if (transferSearchHistoryAdapter.getCount() > 0)
		{
			rlHistory.setVisibility(View.VISIBLE);
			if (lvInfo.getFooterViewsCount() == 0)
				lvInfo.addFooterView(llFooter);
		}
		else
		{
			rlHistory.setVisibility(View.GONE);
			lvInfo.removeFooterView(llFooter);
		}
	}

	/******************************************************* Listeners *******************************************************/
	private class ClearHistoryClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			dbManager.clearTransferSearchHistoryItems();
			// Sets a shared-preferences flag so the transfer fragment knows its address count is
			// out of date. commit writes it before the history reloads.
			App.getAppSharedPreferences().edit().putBoolean(TransferFragment.IS_NEED_TO_REFRESH_ADDRESS_COUNT, true).commit();
			loadTransferHistory();
		}
	}

	private class InputTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Every keystroke with text starts a new search limited to the fixed city. Emptying
			// the field brings the history back.
			if (s.length() > 0)
				mkSearch.poiSearchInCity(CITY_SHENZHEN, s.toString());
			else
				loadTransferHistory();
		}
	}

	private class AddressSearch extends SimpleMKSearchListener
	{
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError)
		{
			// The input is checked again because a result can arrive after the user has cleared
			// the field. In that case history is shown and the stale matches are ignored.
			if (edtInput.getText().length() == 0)
				loadTransferHistory();
			else if (iError != 0 || result == null)
				showText(R.string.sorry_result_not_found);
			else if (result.getCurrentNumPois() > 0)
			{
				List<TransferSearchItem> items = new ArrayList<TransferSearchItem>();
				for (MKPoiInfo info : result.getAllPoi())
				{
					// Places with no coordinates are skipped, because the caller needs a point to
					// build a route node.
					if (info.pt != null)
					{
						TransferSearchItem item = new TransferSearchItem();
						item.setName(info.name).setAddress(info.address).setLatitude(info.pt.getLatitudeE6()).setLongitude(info.pt.getLongitudeE6());
						items.add(item);
					}
				}

				// 刷新列表
				transferSearchAdapter.clear();
				transferSearchAdapter.addAll(items);
				lvInfo.setAdapter(transferSearchAdapter);
				// Search results never show the clear-history footer or the history header. A
				// successful search with zero places leaves the list unchanged.
				lvInfo.removeFooterView(llFooter);
				rlHistory.setVisibility(View.GONE);
			}
		}
	}
}
