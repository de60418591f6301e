/*
 * Drives the transfer screen: it shows the stored home and company destinations and the
 * saved-address count, and it starts the route-search or route-list screens once a location fix is
 * held. Each destination lives in the app's shared preferences under its own name, address,
 * latitude and longitude keys. A destination is chosen through SetAddressActivity using a request
 * code, and onActivityResult writes the result back and refreshes the label. Actions that need a
 * location go through isLocatedSucceed, which shows the loading dialog and registers the listener
 * when no fix exists yet. Checkboxes toggle an edit popup for each destination, and a touch on the
 * container or a resume hides both popups.
 */
package com.bradenex.xbus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseFragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bradenex.xbus.App;
import com.bradenex.xbus.FavoriteAddressActivity_;
import com.bradenex.xbus.LoadingDialog;
import com.bradenex.xbus.R;
import com.bradenex.xbus.SetAddressActivity_;
import com.bradenex.xbus.TransferListActivity_;
import com.bradenex.xbus.TransferSearchActivity_;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.LocationManager;
import com.bradenex.xbus.manager.SimpleBDLocationListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 换乘
 *
 */
@EFragment(R.layout.fragment_transfer)
public class TransferFragment extends BaseFragment {
	
	/**
	 * 选择地址请求编码
	 */
	public static final int REQUEST_EIDT_HOME = 1;
	/**
	 * Request code 2 selects the company entry; each branch that tests for home treats any other
	 * code as company.
	 */
	public static final int REQUEST_EIDT_COMPANY = 2;
	
	/**
	 * 地址bundle key常量
	 */
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	/**
	 * Preference flag that onResume reads and resets; when it is true, the saved-address count is
	 * reloaded.
	 */
	public static final String IS_NEED_TO_REFRESH_ADDRESS_COUNT = "isNeedToRefreshAddressCount";
	
	/**
	 * 家庭地址
	 */
	public static final String HOME_ADDRESS = "homeAddress";
	public static final String HOME_NAME = "homeName";
	public static final String HOME_LATITUDE = "homeLatitude";
	public static final String HOME_LONGITUDE = "homeLongitude";
	
	/**
	 * 公司地址
	 */
	public static final String COMPANY_ADDRESS = "companyAddress";
	public static final String COMPANY_NAME = "companyName";
	public static final String COMPANY_LATITUDE = "companyLatitude";
	public static final String COMPANY_LONGITUDE = "companyLongitude";
	
	private final String LOADING_MESSAGE = "正在努力加载您的位置\n...";
	
	@ViewById protected LinearLayout llContainer;
	@ViewById protected LinearLayout llPopViewHome;
	@ViewById protected LinearLayout llPopViewCompany;
	@ViewById protected TextView tvCount;
	@ViewById protected TextView tvHome;
	@ViewById protected TextView tvCompany;
	@ViewById protected CheckBox cbEditHome;
	@ViewById protected CheckBox cbEditCompany;
	
	private LoadingDialog loadingDialog;
	
	private final DatabaseManager dbManager = DatabaseManager.getInstance();
	private final SharedPreferences sharedPreferences = App.getAppSharedPreferences();
	private final LocationManager locationManager = LocationManager.getInstance();
	/**
	 * The one listener for the fix, so taps before it arrives wait with it and do not add more.
	 */
	private final BDLocationListener locatedListener = new SimpleBDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A cancelled wait takes the clearLocation path instead of the success message, so a
			// fix that arrives after the user gave up is not announced.
			if (loadingDialog.isCancel()) {
				locationManager.clearLocation();
			} else {
				showText(R.string.already_succeed_locate_your_position);
				loadingDialog.cancel();
			}
		}
	};
	
	@AfterViews
	protected void init() {
		// The dialog must exist before isLocatedSucceed runs below, because that method may show
		// it and the listener later reads it.
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage(LOADING_MESSAGE);
		
		loadAddressCount();
		llContainer.setOnTouchListener(new ContainerTouch());
		
		/**
		 * 读取家庭地址或公司地址
		 */
		String homeName = sharedPreferences.getString(HOME_NAME, null);
		String homeAddress = sharedPreferences.getString(HOME_ADDRESS, null);
		String companyName = sharedPreferences.getString(COMPANY_NAME, null);
		String companyAddress = sharedPreferences.getString(COMPANY_ADDRESS, null);
		
		// Both name and address must be stored; for example, name School and address North Road
		// give the label School(North Road).
		if (homeName != null && homeAddress != null) {
			String homeLocation = String.format("%s(%s)", homeName, homeAddress);
			tvHome.setText(homeLocation);
		}
		
		if (companyName != null && companyAddress != null) {
			String companyLocation = String.format("%s(%s)", companyName, companyAddress);
			tvCompany.setText(companyLocation);
		}
		
		// Waiting for a fix starts as soon as the views are bound, so the dialog can appear
		// immediately.
		isLocatedSucceed();
	}

	protected void loadAddressCount() {
		int count = dbManager.getAddressCount();
		tvCount.setText(Integer.toString(count));
	}
	
	/**
	 * 加载位置
	 */
	private boolean isLocatedSucceed() {
		// Returns true only when the manager already holds a fix; on false, the calling tap is not
		// replayed when the fix arrives, so the user must tap again.
		boolean isLocatedSucceed = locationManager.isLocatedSucceed();
		
		if (isLocatedSucceed) {
			return true;
		} else {
			// Shown only when no location is held yet; every call on this path waits with the
			// same listener.
			loadingDialog.show();
			
			locationManager.addBDLocationListener(locatedListener);
			
			return false;
		}
	}
	
	@Click(R.id.btn_home)
	protected void homeClick() {
		// An empty label means no destination is set, so the tap goes to picking one; otherwise
		// the route list needs a location fix first.
		if (TextUtils.isEmpty(tvHome.getText())) {
			startSetAddressActivity(REQUEST_EIDT_HOME);
		} else {
			if (isLocatedSucceed()) {
				startTransferListActivity(REQUEST_EIDT_HOME);	
			}
		}
	}
	
	@Click(R.id.btn_company)
	protected void companyClick() {
		if (TextUtils.isEmpty(tvCompany.getText())) {
			startSetAddressActivity(REQUEST_EIDT_COMPANY);
		} else {
			if (isLocatedSucceed()) {
				startTransferListActivity(REQUEST_EIDT_COMPANY);
			}
		}
	}
	
	/**
	 * 开始进入公交换乘方案列表
	 * @param requestCode
	 */
	private void startTransferListActivity(int requestCode) {
		String name;
		int longitude, latitude;
		
		// Any code other than home reads the company keys; missing coordinates default to 0 and a
		// missing name to null.
		if (requestCode == REQUEST_EIDT_HOME) {
			name = sharedPreferences.getString(HOME_NAME, null);
			longitude = sharedPreferences.getInt(HOME_LONGITUDE, 0);
			latitude = sharedPreferences.getInt(HOME_LATITUDE, 0);
		} else {
			name = sharedPreferences.getString(COMPANY_NAME, null);
			longitude = sharedPreferences.getInt(COMPANY_LONGITUDE, 0);
			latitude = sharedPreferences.getInt(COMPANY_LATITUDE, 0);
		}
		
		// The destination is passed under the keys endName, endLatitude and endLongitude, with the
		// coordinates as ints.
		Intent i = TransferListActivity_.intent(activity).get();
		i.putExtra("endName", name);
		i.putExtra("endLatitude", latitude);
		i.putExtra("endLongitude", longitude);
		startActivity(i);
	}
	
	@Click(R.id.cbEditHome)
	protected void editHomeClick() {
		if (TextUtils.isEmpty(tvHome.getText())) {
			startSetAddressActivity(REQUEST_EIDT_HOME);
			// The click has already checked the box, so it is unchecked again while the address is
			// being picked.
			cbEditHome.setChecked(false);
		} else {
			if (cbEditHome.isChecked()) {
				llPopViewHome.setVisibility(View.VISIBLE);
			} else {
				llPopViewHome.setVisibility(View.GONE);
			}
			
			// Closing the other popup keeps at most one edit popup open.
			hidePopViewCompany();
		}
	}
	
	@Click(R.id.cbEditCompany)
	protected void editCompanyClick() {
		if (TextUtils.isEmpty(tvCompany.getText())) {
			startSetAddressActivity(REQUEST_EIDT_COMPANY);
			cbEditCompany.setChecked(false);
		} else {
			if (cbEditCompany.isChecked()) {
				llPopViewCompany.setVisibility(View.VISIBLE);
			} else {
				llPopViewCompany.setVisibility(View.GONE);
			}

			hidePopViewHome();
		}
	}
	
	/**
	 * 进入设置家庭地址，公司地址Activity
	 */
	private void startSetAddressActivity(int requestCode) {
		Intent i = SetAddressActivity_.intent(activity).get();
		// The request code is sent as the addressType extra and also comes back in
		// onActivityResult to choose the home or company keys.
		i.putExtra("addressType", requestCode);

		startActivityForResult(i, requestCode);
	}
	
	/**
	 * 隐藏家庭弹出视图
	 */
	private void hidePopViewHome() {
		llPopViewHome.setVisibility(View.GONE);
		cbEditHome.setChecked(false);
	}
	
	/**
	 * 隐藏公司弹出视图
	 */
	private void hidePopViewCompany() {
		llPopViewCompany.setVisibility(View.GONE);
		cbEditCompany.setChecked(false);
	}
	
	@Click(R.id.btn_edit_home)
	protected void btnEditHomeClick() {
		hidePopViewHome();
		startSetAddressActivity(REQUEST_EIDT_HOME);
	}
	
	@Click(R.id.btn_edit_company)
	protected void btnEditCompanyClick() {
		hidePopViewCompany();
		startSetAddressActivity(REQUEST_EIDT_COMPANY);
	}
	
	@Click(R.id.btn_clear_home)
	protected void clearHomeClick() {
		hidePopViewHome();
		tvHome.setText(null);
		// Only the address key is set to null; name and coordinates stay, but init needs both name
		// and address, so the label stays empty after a restart.
		sharedPreferences.edit()
						 .putString(HOME_ADDRESS, null)
						 .commit();
		showText(R.string.home_address_was_cleared);
	}
	
	@Click(R.id.btn_clear_coompany)
	protected void clearCompanyClick() {
		hidePopViewCompany();
		tvCompany.setText(null);
		sharedPreferences.edit()
						 .putString(COMPANY_ADDRESS, null)
						 .commit();
		showText(R.string.company_address_was_cleared);
	}
	
	@Click(R.id.btn_start_transfer_search)
	protected void startTransferSearchActivity() {
		
		if (isLocatedSucceed()) {
			Intent i = TransferSearchActivity_.intent(activity).get();
			/**
			 * 告诉TransferSearchActivity是换乘界面请求的
			 */
			i.putExtra("from", getClass().getSimpleName());
			startActivity(i);	
		}
	}
	
	@Click(R.id.btn_favorite)
	protected void FavoriteClick() {
		FavoriteAddressActivity_.intent(activity).start();
	}
	
	/**
	 * 
	 * 内部类
	 *
	 */
	private class ContainerTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hidePopViewHome();
				hidePopViewCompany();
			}
			
			// Returning false leaves the touch unconsumed, so views inside the container still
			// receive it.
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Coming back from another screen closes both popups and unchecks their boxes.
		hidePopViewHome();
		hidePopViewCompany();
		
		SharedPreferences preferences = App.getAppSharedPreferences();
		
		// The flag is reset before reloading, so each request triggers only one reread of the
		// count.
		if (preferences.getBoolean(IS_NEED_TO_REFRESH_ADDRESS_COUNT, false)) {
			preferences.edit()
					   .putBoolean(IS_NEED_TO_REFRESH_ADDRESS_COUNT, false)
					   .commit();
			loadAddressCount();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves the labels and preferences unchanged; the data intent is read
		// only on RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			String name = data.getStringExtra(NAME);
			String address = data.getStringExtra(ADDRESS);
			// Coordinates travel as ints, default to 0 when absent, and are stored as ints under
			// the matching keys.
			int longitude = data.getIntExtra(LONGITUDE, 0);
			int latitude = data.getIntExtra(LATITUDE, 0);
			String location = String.format("%s(%s)", name, address);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (requestCode == REQUEST_EIDT_HOME) {
				tvHome.setText(location);
				editor.putString(HOME_ADDRESS, address)
					  .putString(HOME_NAME, name)
					  .putInt(HOME_LATITUDE, latitude)
					  .putInt(HOME_LONGITUDE, longitude);
			} else {
				tvCompany.setText(location);
				editor.putString(COMPANY_ADDRESS, address)
					  .putString(COMPANY_NAME, name)
					  .putInt(COMPANY_LATITUDE, latitude)
					  .putInt(COMPANY_LONGITUDE, longitude);
			}
			
			// All four values are written in a single synchronous commit.
			editor.commit();
		}
	}
}
