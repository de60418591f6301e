/*
 * Checks the 更多 tab of the main screen: its version line, the icon on each entry, and what each
 * entry does. Sharing, feedback and About are checked through the intents that Robolectric
 * records. Update checking is checked through the toast or dialog that follows. TestSupport.setUp
 * clears the update server response, which makes the first check report the current version as the
 * latest; once a response naming 2.0 is set, the next check shows a dialog instead.
 */
package com.bradenex.xbus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bradenex.xbus.AboutUsActivity_;
import com.bradenex.xbus.MainActivity_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.TestSupport;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @Test
    public void moreTabSharesGivesFeedbackChecksForUpdatesAndShowsAboutUs() throws Exception {
        // The main screen needs the reset singletons, the database and the cleared update
        // response.
        TestSupport.setUp();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.rbMore).performClick();
        // Idling lets the tab's fragment show before its views are read.
        TestSupport.idle(100);
        assertEquals("当前版本:1.0", text(main, R.id.tvVersion));
        for (int id : new int[] {R.id.tvTellFriends, R.id.tvFeedback, R.id.tvCheckUpdate, R.id.tvAboutUs}) {
            // Index 0 of getCompoundDrawables is the left drawable, so each entry must have its
            // icon on that side.
            assertNotNull(((TextView) main.findViewById(id)).getCompoundDrawables()[0]);
        }

        main.findViewById(R.id.tvTellFriends).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser, and the send intent sits inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐APP 先行公交 http"));

        main.findViewById(R.id.tvFeedback).performClick();
        // Feedback is identified only by its intent action.
        assertEquals("com.umeng.fb.FEEDBACK", shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.tvCheckUpdate).performClick();
        // The update check completes asynchronously, so the test idles before reading the toast.
        TestSupport.idle(100);
        assertEquals(main.getString(R.string.current_version_is_lately), ShadowToast.getTextOfLatestToast());
        // From here on, the check receives a response naming version 2.0.
        UmengUpdateAgent.setServerResponse(new UpdateResponse("2.0", "更快"));
        main.findViewById(R.id.tvCheckUpdate).performClick();
        // The dialog appears only after the asynchronous check, so the test waits for the latest
        // dialog with the expected title.
        TestSupport.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "发现新版本 2.0".equals(String.valueOf(shadowOf(dialog).getTitle()));
        });

        main.findViewById(R.id.tvAboutUs).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutUsActivity_.class.getName(), about.getComponent().getClassName());
        AboutUsActivity_ aboutUs = Robolectric.buildActivity(AboutUsActivity_.class, about).setup().get();
        // The About screen prefixes the same version line with the app name.
        assertEquals("先行公交当前版本:1.0", text(aboutUs, R.id.tvVersion));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
