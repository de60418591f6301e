/*
 * Screen that shows the app's version and closes on the back button; AndroidAnnotations inflates
 * the layout, binds tvVersion and then calls init.
 */
package com.bradenex.xbus;

import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewById
    protected TextView tvVersion;

    @AfterViews
    protected void init() {
        // Puts the version name from App.getVersionName after a fixed label.
        this.tvVersion.setText(String.format("先行公交当前版本:%s", App.getVersionName()));
    }

    @Click(R.id.btnBack)
    protected void backClick() {
        finish();
    }
}
