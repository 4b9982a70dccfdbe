/*
 * Walks the WeChat login flow against the stub backend. It covers the login dialog opened from
 * MainActivity, the auth result delivered to WXEntryActivity as intent extras, and what the main
 * screen shows afterwards. Each test waits with waitUntil for the asynchronous request before
 * checking the stored token, toasts, broadcasts, views or click logs.
 */
package com.fensavio.KJYVideoTool.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.widget.WxLoginDialog;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.ui.activity.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubBackend;

public class LoginTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The privacy agreement is stored before setup, so it is in place when the main screen starts.
     */
    private MainActivity startMain() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * True once a log entry matches both path and dpm; an entry without dpm never matches, since
     * dpm.equals(null) is false.
     */
    private boolean logged(String path, String dpm) {
        for (StubBackend.LogEntry entry : backend.logs()) {
            if (entry.path.equals(path) && dpm.equals(entry.params.get("dpm"))) return true;
        }
        return false;
    }

    /** Login bar and the "my" page entry open the dialog; confirm needs the agreement; the links open the pages. */
    @Test
    public void loginDialogAsksWeChatOnceAgreed() {
        MainActivity main = startMain();
        View bar = main.findViewById(R.id.wx_entry_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WxLoginDialog && dialog.isShowing());

        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.private_text)).getText();
        // Each link span is clicked directly; the one starting at character 12 must open the USER
        // page and any other the PRIVATE page, read from the started intent's type extra.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(null);
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(text.getSpanStart(span) == 12 ? "USER" : "PRIVATE", page.getStringExtra(SchemeConfig.TYPE));
        }

        View tip = dialog.findViewById(R.id.private_tip);
        // Confirming before ticking the agreement shows the tip and keeps the dialog open; the tip
        // later hides itself, which waitUntil waits out.
        dialog.findViewById(R.id.confirm_action).performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(dialog.isShowing());
        waitUntil(() -> tip.getVisibility() == View.GONE);

        // Ticking the selector and then confirming closes the dialog and sends a SendAuth request
        // through the activity's api field.
        dialog.findViewById(R.id.private_selector).performClick();
        dialog.findViewById(R.id.confirm_action).performClick();
        assertFalse(dialog.isShowing());
        IWXAPI api = ReflectionHelpers.getField(main, "api");
        assertTrue(api.lastReq instanceof SendAuth.Req);
        waitUntil(() -> logged("/embed/click", "218.8.1.0"));

        // The login entry on the my tab must open the dialog again.
        main.findViewById(R.id.main_ll_my).performClick();
        main.findViewById(R.id.my_ll_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Delivers an auth result as extras on the entry activity's intent; callers pass 0 for success
     * and -4 for a refusal.
     */
    private WXEntryActivity answer(int errCode, String code) {
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_AUTH_ERR_CODE, errCode).putExtra(IWXAPI.EXTRA_AUTH_CODE, code);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** WeChat's success: token stored, toast, broadcast; the main screen shows the user and hides the bar. */
    @Test
    public void weChatSuccessLogsInAndMainShowsUser() {
        MainActivity main = startMain();
        // The stub backend accepts this code, so login stores a token.
        WXEntryActivity entry = answer(0, "wx-code-2");
        waitUntil(entry::isFinishing);
        assertFalse(SharedPreferenceUtils.getTku(app).isEmpty());
        assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast());
        // The first broadcast sent is the login action; the main screen then hides its bar, which
        // is awaited below.
        assertEquals("com.fensavio.KJYVideoTool.login", shadowOf(app).getBroadcastIntents().get(0).getAction());

        View bar = main.findViewById(R.id.wx_entry_bar);
        waitUntil(() -> bar.getVisibility() == View.GONE);
        main.findViewById(R.id.main_ll_my).performClick();
        TextView nickname = main.findViewById(R.id.my_tv_nickname);
        waitUntil(() -> "小红".contentEquals(nickname.getText()));
        assertEquals(View.VISIBLE, nickname.getVisibility());
        View avatar = main.findViewById(R.id.my_iv_avatar);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // The avatar's tag must hold the backend's avatar address.
        assertEquals(backend.url() + "/media/avatar.png", avatar.getTag());
        assertEquals(View.GONE, main.findViewById(R.id.my_ll_login).getVisibility());
    }

    /** A refusal and a failed /login request both toast the failure and close, logged out. */
    @Test
    public void weChatRefusalOrFailedRequestToastsFailure() {
        // A refusal finishes at once with no request, so no wait is needed.
        WXEntryActivity refused = answer(-4, null);
        assertTrue(refused.isFinishing());
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());

        // Resetting stops the next check from passing on the first toast.
        ShadowToast.reset();
        // An empty code makes the request fail, and finishing comes only after that reply, hence
        // the wait.
        WXEntryActivity failed = answer(0, "");
        waitUntil(failed::isFinishing);
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        // No token and no broadcast: the failure leaves the app logged out.
        assertTrue(SharedPreferenceUtils.getTku(app).isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** At start an invalid stored token is cleared and the page shows the logged-out state. */
    @Test
    public void startClearsInvalidToken() {
        // The backend rejects this token, so the check at start-up clears it.
        SharedPreferenceUtils.setTku(app, "expired");
        MainActivity main = startMain();
        waitUntil(() -> SharedPreferenceUtils.getTku(app).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wx_entry_bar).getVisibility());
        main.findViewById(R.id.main_ll_my).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_ll_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_tv_nickname).getVisibility());
    }
}
