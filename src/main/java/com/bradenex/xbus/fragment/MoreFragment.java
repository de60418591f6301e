/*
 * Shows the app version and gives four text rows a coloured icon on their left, then sends taps to
 * sharing, an about screen, an update check or a feedback screen. The update check registers an
 * AppUpdate listener before it starts. That listener removes itself on the first result and then
 * shows either a dialog or a message, chosen by the status code.
 */
package com.bradenex.xbus.fragment;

import android.content.Intent;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseFragment;

import com.elrotia.android.iconicdroid.IconicFontDrawable;
import com.elrotia.android.iconicdroid.icon.EntypoIcon;
import com.elrotia.android.iconicdroid.icon.FontAwesomeIcon;
import com.elrotia.android.iconicdroid.icon.Icon;
import com.elrotia.android.iconicdroid.icon.IconicIcon;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.bradenex.xbus.AboutUsActivity_;
import com.bradenex.xbus.App;
import com.bradenex.xbus.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_more)
public class MoreFragment extends BaseFragment {
	
	@ViewById
	protected TextView tvVersion, tvTellFriends, tvFeedback, tvCheckUpdate, tvAboutUs;
	
	@AfterViews
	protected void init() {
		// The version name is placed into a fixed label with String.format.
		tvVersion.setText(String.format("当前版本:%s", App.getVersionName()));
		
		setIcon(tvTellFriends, EntypoIcon.SHARE, 0xff669900);
		setIcon(tvFeedback, IconicIcon.CHAT, 0xffaa66cc);
		setIcon(tvCheckUpdate, FontAwesomeIcon.REFRESH, 0xffff4444);
		setIcon(tvAboutUs, FontAwesomeIcon.GROUP, 0xff0099cc);
	}
	
	/**
	 * Builds a font-based icon drawable in the given ARGB colour and places it left of the text
	 * with 32 pixels of padding. setCompoundDrawables uses the drawable's existing bounds, so
	 * setBounds must run first to give it a 48 by 48 pixel size, or it is drawn with no size.
	 */
	private void setIcon(TextView tv, Icon icon, int color) {
        IconicFontDrawable drawable = new IconicFontDrawable(activity);
        drawable.setIcon(icon);
        drawable.setIconColor(color);
        drawable.setBounds(0, 0, 48, 48);
        tv.setCompoundDrawablePadding(32);
        tv.setCompoundDrawables(drawable, null, null, null);
    }
	
	@Click(R.id.tvTellFriends)
	protected void tellFriendsClick() {
		
		// Plain-text share intent wrapped in a system chooser, so the user picks the receiving app
		// each time.
		Intent intent=new Intent(Intent.ACTION_SEND);   
		intent.setType("text/plain");   
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");    
		intent.putExtra(Intent.EXTRA_TEXT, "推荐APP 先行公交 http://zhushou.360.cn/detail/index/soft_id/887328 （来自先行公交 - 分享）");     
		intent.putExtra(Intent.EXTRA_TITLE, "");    
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "请选择"));
		
	}
	
	@Click(R.id.tvAboutUs)
	protected void aboutUsClick() {
		AboutUsActivity_.intent(activity).start();
	}
	
	@Click(R.id.tvCheckUpdate)
	protected void checkUpdateClick() {
		// The check is allowed on any network, and the listener is registered before the check
		// starts so its result reaches AppUpdate.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new AppUpdate());

    	UmengUpdateAgent.forceUpdate(activity);
    	                
	}

	@Click(R.id.tvFeedback)
	protected void feedbackClick() {
		FeedbackAgent agent = new FeedbackAgent(activity);
        agent.startFeedbackActivity();
	}
	
	private class AppUpdate implements UmengUpdateListener {

		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			// Clears itself as the global listener on the first result, so a later check reports
			// through it only if this fragment registers it again.
			UmengUpdateAgent.setUpdateListener(null);
            // Status 0 shows the update dialog with the response; 1, 2 and 3 each show a short
            // message; any other value shows nothing.
            switch (updateStatus) {
            case 0: // has update          	
            	UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                break;
            case 1: // has no update
            	showText(R.string.current_version_is_lately);
            	
                break;
            case 2: // none wifi
            	showText(R.string.none_wifi_only_update_under_wifi);
                break;
            case 3: // time out
            	showText(R.string.your_network_error);
                break;
            }
		}
		
	}
	
}
