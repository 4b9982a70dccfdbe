package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AboutActivityTest extends BackendTest {

    /**
     * One application instance, used for stored preferences and for reading queued started
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the main activity through its whole lifecycle, and the about tests reach their screen
     * from this activity.
     */
    private MainActivity startMain() {
        // Without the stored agreement, the main activity would open the privacy dialog over its
        // page.
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opened from "my": version 1.8.0, no account entries while logged out, the two pages in WebViewActivity. */
    @Test
    public void aboutShowsVersionAndOpensPages() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_ll_my).performClick();
        main.findViewById(R.id.my_ll_about).performClick();
        // The click only queues the intent, because Robolectric does not launch it. The next line
        // builds AboutActivity directly.
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the ending is checked, so any label before the version number passes.
        assertTrue(((TextView) about.findViewById(R.id.about_tv_version_code)).getText().toString().endsWith(" 1.8.0"));
        assertEquals(View.GONE, about.findViewById(R.id.logout_view).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.about_fl_unregister).getVisibility());

        about.findViewById(R.id.about_fl_user_agreement).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SchemeConfig.USER, page.getStringExtra(SchemeConfig.TYPE));
        about.findViewById(R.id.about_fl_private_policy).performClick();
        assertEquals(SchemeConfig.PRIVATE, shadowOf(app).getNextStartedActivity().getStringExtra(SchemeConfig.TYPE));
    }

    /** Logout asks first, then clears the token, hides both entries and the main screen shows the logged-out state. */
    @Test
    public void logoutAsksThenLogsOut() {
        // The login runs before either activity is built, so AboutActivity sees the token when it
        // is created and shows both entries.
        login("wx-code-2");
        // The main activity is kept alive so that the logout below can be observed on its existing
        // views.
        MainActivity main = startMain();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logout = about.findViewById(R.id.logout_view);
        View unregister = about.findViewById(R.id.about_fl_unregister);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals(View.VISIBLE, unregister.getVisibility());
        unregister.performClick();
        // Unregister only starts another activity. The token is still present afterwards, so the
        // logout checks start from a logged-in state.
        assertEquals(UnregisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        logout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The token survives until the dialog is confirmed, so opening the dialog alone changes
        // nothing.
        assertFalse(SharedPreferenceUtils.getTku(app).isEmpty());
        dialog.findViewById(R.id.confirm_action).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferenceUtils.getTku(app).isEmpty());
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.GONE, unregister.getVisibility());

        View bar = main.findViewById(R.id.wx_entry_bar);
        // The main screen was built while logged in, and its login bar can change after the logout
        // returns, so the test waits for it.
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);
        // Switching to "my" after logout must show the login entry in place of the nickname.
        main.findViewById(R.id.main_ll_my).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_ll_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_tv_nickname).getVisibility());
    }
}
