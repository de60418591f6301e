/*
 * Lets the user pick a home or company address by typing a place name. Each text change starts a
 * POI search limited to Shenzhen, and AddressSearch shows the results in the list. When the input
 * is empty, the saved transfer search history is shown instead. The history is read on a
 * background thread and shown by refreshList on the UI thread, which also adds or removes a reused
 * clear-history footer.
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
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.bradenex.xbus.adapter.SetAddressAdapter;
import com.bradenex.xbus.adapter.SetAddressHistoryAdapter;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.bean.TransferSearchItem;
import com.bradenex.xbus.fragment.TransferFragment;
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

@EActivity(R.layout.activity_set_address)
public class SetAddressActivity extends BaseActivity
{
    /**
     * Every POI search is limited to this city name.
     */
    private static final String CITY_SHENZHEN = "深圳";
    /**
     * AddressSearch receives every result of this search object once init has linked the two.
     */
    protected MKSearch mkSearch = new MKSearch();
    @ViewById
    protected TextView tvTitle;
    @ViewById
    protected EditText edtInput;
    @ViewById
    protected ListView lvInfo;
    @ViewById
    protected RelativeLayout rlHistory;
    private final DatabaseManager dbManager = DatabaseManager.getInstance();
    private SetAddressHistoryAdapter setAddressHistoryAdapter;
    private SetAddressAdapter setAddressAdapter;
    private LinearLayout llFooter;

    @AfterViews
    protected void init()
    {
        // A missing extra defaults to the home request, so the home title is shown.
        int addressType = getIntent().getIntExtra("addressType", TransferFragment.REQUEST_EIDT_HOME);
        if (addressType == TransferFragment.REQUEST_EIDT_HOME)
        {
            tvTitle.setText(R.string.set_home_address);
        }
        else
        {
            tvTitle.setText(R.string.set_company_address);
        }
        // The footer is inflated once and is added and removed as the list switches between
        // history and search results.
        llFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer_clear_history, null, false);
        Button btnClearHistory = (Button) llFooter.findViewById(R.id.btnClearHistory);
        btnClearHistory.setOnClickListener(new ClearHistoryClick());
        edtInput.addTextChangedListener(new InputTextWatcher());
        mkSearch.init(MapManager.getInstance().getBMapManager(), new AddressSearch());
        setAddressHistoryAdapter = new SetAddressHistoryAdapter(context, -1);
        setAddressAdapter = new SetAddressAdapter(context, -1);
        loadTransferHistory();
    }

    @Click(R.id.btnBack)
    protected void backClick()
    {
        finish();
    }

    @Background
    protected void loadTransferHistory()
    {
        List<TransferSearchHistoryItem> items = dbManager.getTransferSearchHistoryItems();
        // Called from the background thread; refreshList itself runs on the UI thread because it
        // touches views.
        refreshList(items);
    }

    @UiThread
    protected void refreshList(List<TransferSearchHistoryItem> items)
    {
        // Adding a footer before setAdapter lets footers be added and removed later
        lvInfo.addFooterView(llFooter);
        lvInfo.setAdapter(setAddressHistoryAdapter);
        // Removed right away, so the footer comes back only when history items exist.
        lvInfo.removeFooterView(llFooter);
        // Clearing first makes each call a full replacement, so repeated loads never duplicate
        // entries.
        setAddressHistoryAdapter.clear();
        setAddressHistoryAdapter.addAll(items);
        if (setAddressHistoryAdapter.getCount() > 0)
        {
            rlHistory.setVisibility(View.VISIBLE);
            // The count check keeps the footer from being added twice when refreshList runs again
            // while history is showing.
            if (lvInfo.getFooterViewsCount() == 0)
            {
                lvInfo.addFooterView(llFooter);
            }
        }
        else
        {
            rlHistory.setVisibility(View.GONE);
            // With no history, the header and the clear button are both hidden.
            lvInfo.removeFooterView(llFooter);
        }
    }

    private class AddressSearch extends SimpleMKSearchListener
    {
        @Override
        public void onGetPoiResult(MKPoiResult mkPoiResult, int type, int iError)
        {
            // Results can arrive after the input was cleared; in that case they are ignored and
            // the history is shown again.
            if (edtInput.getText().length() == 0)
            {
                loadTransferHistory();
            }
            else
            {
                if (iError == 0 && mkPoiResult != null)
                {
                    // A successful search with zero POIs leaves the current list unchanged and
                    // shows no message.
                    if (mkPoiResult.getCurrentNumPois() > 0)
                    {
                        List<TransferSearchItem> items = new ArrayList<TransferSearchItem>();
                        for (MKPoiInfo poiInfo : mkPoiResult.getAllPoi())
                        {
                            // POIs without a point are skipped, since the item needs coordinates;
                            // these are stored as E6 integers (degrees × 1,000,000).
                            if (poiInfo.pt != null)
                            {
                                TransferSearchItem item = new TransferSearchItem();
                                item.setName(poiInfo.name).setAddress(poiInfo.address).setLongitude(poiInfo.pt.getLongitudeE6()).setLatitude(poiInfo.pt.getLatitudeE6());
                                items.add(item);
                            }
                        }
                        setAddressAdapter.clear();
                        setAddressAdapter.addAll(items);
                        // Switching adapters replaces the history view; the footer and the history
                        // header are hidden to match.
                        lvInfo.setAdapter(setAddressAdapter);
                        lvInfo.removeFooterView(llFooter);
                        rlHistory.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // Any error code or null result shows the not-found message and keeps the
                    // current list.
                    showText(R.string.sorry_result_not_found);
                }
            }
        }
    }

    private class InputTextWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable editable)
        {
            if (editable.length() > 0)
            {
                // A new search runs on every edit; only AddressSearch handles the replies.
                mkSearch.poiSearchInCity(CITY_SHENZHEN, editable.toString());
            }
            else
            {
                loadTransferHistory();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
        }
    }

    private class ClearHistoryClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            dbManager.clearTransferSearchHistoryItems();
            // This flag lets TransferFragment refresh its address count after the history is
            // cleared.
            App.getAppSharedPreferences().edit().putBoolean(TransferFragment.IS_NEED_TO_REFRESH_ADDRESS_COUNT, true).commit();
            loadTransferHistory();
        }
    }
}
