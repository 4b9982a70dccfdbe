/*
 * Tests the script detail page: showing a template, stepping between templates, member-only
 * editing in a dialog, saving and resetting against the backend object from BackendTest, and the
 * refresh broadcast for templates that are gone. Membership is set directly on the UserManager
 * singleton and cleared after every test by dropMembership. open builds the page for an id and
 * returns once either the empty page or the script text is present. Some tests change the
 * StubBackend's private templates map by reflection so the backend answers differently mid-test,
 * and lastBroadcast finds the newest broadcast with a given action.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.UserManager;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stub.StubBackend;

public class VideoScriptDetailActivityTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropMembership() {
        UserManager.getInstance().setVip(false);
    }

    /** Logs in as wx-code-2 and, by test code alone, makes that user a member. */
    private static void loginAsMember() {
        login("wx-code-2");
        UserManager.getInstance().setVip(true);
    }

    private VideoScriptDetailActivity open(String id) {
        VideoScriptDetailActivity activity = Robolectric.buildActivity(VideoScriptDetailActivity.class,
                new Intent(app, VideoScriptDetailActivity.class).putExtra("id", id)).setup().get();
        // Stops waiting on either outcome, so one helper serves both existing and missing ids; it
        // does not wait for the header.
        waitUntil(() -> activity.findViewById(R.id.view_empty_ib_back) != null
                || text(activity, R.id.normal_script_scroll_tv).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans newest first and returns the latest match, or null when none was sent, so callers
        // that read an extra need a match to exist.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    /** A non-member opens a template from the banner: the page shows it, edits nothing, steps to the next one and records. */
    @Test
    public void bannerOpensDetailThatNonMemberCannotEdit() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup points = main.findViewById(R.id.banner_ll_float_point);
        // Two indicator points mean both banner pages are loaded before the banner is tapped.
        waitUntil(() -> points.getChildCount() == 2);
        View banner = main.findViewById(R.id.view_page_banner);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart make a tap on the banner view.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        VideoScriptDetailActivity activity = Robolectric.buildActivity(VideoScriptDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(activity, R.id.header_title).length() > 0);

        assertEquals("门店开业", text(activity, R.id.header_title));
        assertEquals(backend.httpsUrl() + "/media/cover-blue.png", activity.findViewById(R.id.header_iv).getTag());
        assertEquals("时长：15秒", text(activity, R.id.header_duration));
        assertEquals("热门", text(activity, R.id.header_tag));
        // The count includes the newline: 16 characters, the newline, then 7 make 24.
        assertEquals("大家好，今天给大家带来门店开业。\n欢迎关注我们！", text(activity, R.id.normal_script_scroll_tv));
        assertEquals("（共24字）", text(activity, R.id.normal_script_len));
        assertEquals(View.GONE, activity.findViewById(R.id.anim_view).getVisibility());
        assertEquals("非会员不可编辑脚本", text(activity, R.id.normal_script_desc));
        assertEquals(View.GONE, activity.findViewById(R.id.reset_tv).getVisibility());
        // The first template has nothing before it, so prev shows as disabled, yet its button
        // still takes the click and toasts.
        assertFalse(activity.findViewById(R.id.prev_btn_tv).isEnabled());
        assertTrue(activity.findViewById(R.id.next_btn_tv).isEnabled());

        // As a non-member, tapping the script opens no dialog: the latest dialog is the same
        // object as before.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.normal_script_scroll_tv).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.prev_btn).performClick();
        assertEquals("没有上一个了", ShadowToast.getTextOfLatestToast());

        // The next template is the animated kind shown in anim_view; its count again includes the
        // newline, 8 + 1 + 8 = 17.
        activity.findViewById(R.id.next_btn).performClick();
        waitUntil(() -> text(activity, R.id.header_title).equals("新品上市"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anim_view).getVisibility());
        assertEquals("画面一：新品上市\n画面二：欢迎光临", text(activity, R.id.anim_script_scroll_tv));
        assertEquals("（共17字）", text(activity, R.id.anim_script_len));
        assertTrue(activity.findViewById(R.id.prev_btn_tv).isEnabled());

        // Recording stores the current template id 1002 before starting the recorder.
        activity.findViewById(R.id.record_btn).performClick();
        assertEquals("1002", SharedPreferenceUtils.getVideoId(app));
        assertEquals(AlivcSvideoRecordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A member edits the script in the dialog (its limits and questions), saves it to the backend, then resets it. */
    @Test
    public void memberEditsSavesAndResetsScript() throws Exception {
        loginAsMember();
        VideoScriptDetailActivity activity = open("2002");
        TextView script = activity.findViewById(R.id.normal_script_scroll_tv);
        assertEquals("点击开头脚本文案可进行自定义编辑", text(activity, R.id.normal_script_desc));
        // Not the user's own script yet: reset is shown but does nothing.
        assertFalse(activity.findViewById(R.id.reset_iv).isEnabled());
        activity.findViewById(R.id.reset_tv).performClick();

        // Unchanged text just closes.
        script.performClick();
        // The page keeps this one edit dialog and input; every later script tap in this test
        // reuses them.
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText input = edit.findViewById(R.id.edit_text);
        assertEquals("月圆人团圆，中秋快乐！", input.getText().toString());
        edit.findViewById(R.id.confirm_action).performClick();
        assertFalse(edit.isShowing());

        // Empty text is refused; more than 3000 characters are cut with a toast.
        script.performClick();
        input.setText("");
        edit.findViewById(R.id.confirm_action).performClick();
        assertEquals("文本不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // Builds 3001 copies of one character; the input keeps 3000 and toasts during setText,
        // before any confirm.
        input.setText(new String(new char[3001]).replace('\0', '字'));
        assertEquals(3000, input.length());
        assertEquals("字数已超出限制", ShadowToast.getTextOfLatestToast());

        // Cancel with changes asks; "直接返回" drops them and closes both dialogs.
        input.setText("新脚本");
        edit.findViewById(R.id.cancel_action).performClick();
        // The ask dialog's cancel_action drops the change; its confirm_action, used below, saves.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您编辑的内容还未保存", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.cancel_action).performClick();
        assertFalse(edit.isShowing());
        assertFalse(ask.isShowing());
        assertEquals("月圆人团圆，中秋快乐！", script.getText().toString());

        // "保存" saves to the backend, updates the page and tells the other screens.
        script.performClick();
        input.setText("新脚本");
        edit.findViewById(R.id.cancel_action).performClick();
        // The same ask dialog object is clicked again, so the page reuses it rather than making a
        // new one.
        ask.findViewById(R.id.confirm_action).performClick();
        // Saving waits on the backend answer, after which the count becomes 3 and the ScriptChange
        // broadcast names the new text and id 2002.
        waitUntil(() -> script.getText().toString().equals("新脚本"));
        assertFalse(edit.isShowing());
        assertFalse(ask.isShowing());
        assertEquals("（共3字）", text(activity, R.id.normal_script_len));
        Intent change = lastBroadcast("com.fensavio.KJYVideoTool.ScriptChange");
        assertEquals("新脚本", change.getStringExtra("ScriptChangeText"));
        assertEquals("2002", change.getStringExtra("ScriptChangeId"));
        assertTrue(activity.findViewById(R.id.reset_iv).isEnabled());
        // A fresh page for 2002 shows the saved text, so the change came back from the backend,
        // and reset is enabled there too.
        VideoScriptDetailActivity again = open("2002");
        assertEquals("新脚本", text(again, R.id.normal_script_scroll_tv));
        assertTrue(again.findViewById(R.id.reset_iv).isEnabled());

        // Reset asks, then restores the default script.
        activity.findViewById(R.id.reset_iv).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        assertEquals("重置脚本后，你编辑的脚本将被清除", ((TextView) reset.findViewById(R.id.dialog_message)).getText().toString());
        reset.findViewById(R.id.confirm_action).performClick();
        waitUntil(() -> script.getText().toString().equals("月圆人团圆，中秋快乐！"));
        assertFalse(reset.isShowing());
        assertFalse(activity.findViewById(R.id.reset_iv).isEnabled());

        // A reset answered without a script leaves the page as it was.
        script.performClick();
        input.setText("新脚本");
        edit.findViewById(R.id.confirm_action).performClick();
        // Reset becoming enabled marks the save answer as arrived before the stub is altered.
        waitUntil(() -> activity.findViewById(R.id.reset_iv).isEnabled());
        // Reflection reaches the stub's private templates map; entry 10 of the row stored for 2002
        // is set to null before the reset is asked for.
        Field templates = StubBackend.class.getDeclaredField("templates");
        templates.setAccessible(true);
        ((String[]) ((Map<?, ?>) templates.get(backend)).get("2002"))[10] = null;
        activity.findViewById(R.id.reset_iv).performClick();
        // The reused reset dialog is confirmed; after one second of wall time the page must still
        // show the saved text.
        reset.findViewById(R.id.confirm_action).performClick();
        long answered = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > answered);
        assertEquals("新脚本", script.getText().toString());
    }

    /** A template that is gone: the empty page on opening, and a save after removal, both refresh the main screen. */
    @Test
    public void goneTemplateRefreshesMain() throws Exception {
        // The empty page for 9999 sends RefreshMain first, which also keeps lastBroadcast non-null
        // for the wait at the end.
        open("9999");
        assertEquals("9999", lastBroadcast("com.fensavio.KJYVideoTool.RefreshMain").getStringExtra("RefreshId"));

        loginAsMember();
        VideoScriptDetailActivity activity = open("2003");
        // Template 2003 shows no duration and has nothing after it, so next toasts.
        assertEquals(View.GONE, activity.findViewById(R.id.header_duration).getVisibility());
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals("没有下一个了", ShadowToast.getTextOfLatestToast());
        Field templates = StubBackend.class.getDeclaredField("templates");
        templates.setAccessible(true);
        ((Map<?, ?>) templates.get(backend)).remove("2003");
        activity.findViewById(R.id.normal_script_scroll_tv).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("改了");
        edit.findViewById(R.id.confirm_action).performClick();
        // Passes only once a newer RefreshMain names 2003, since the earlier one names 9999.
        waitUntil(() -> "2003".equals(lastBroadcast("com.fensavio.KJYVideoTool.RefreshMain").getStringExtra("RefreshId")));
    }
}
