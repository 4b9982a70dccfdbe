/*
 * Drives the survey dialog through MainActivity, VideoScriptDetailActivity and a bare Activity.
 * The saved video count and flag in SharedPreferenceUtils decide whether the survey opens or only
 * its icon shows. Shown dialogs are found through ShadowDialog. Screens are brought back through a
 * full pause-to-resume cycle so they check the stored values again. Submitted answers are read
 * back from the stub backend's logs.
 */
package com.fensavio.KJYVideoTool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.ui.activity.MainActivity;
import com.fensavio.KJYVideoTool.ui.activity.VideoScriptDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class NpsDialogTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The survey now on screen, or null. */
    private static NpsDialog showingNps() {
        // getShownDialogs can still list dialogs that have since closed, so isShowing picks the
        // one on screen; the first match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NpsDialog && dialog.isShowing()) return (NpsDialog) dialog;
        }
        return null;
    }

    private static void comeBack(ActivityController<?> controller) {
        // Runs the same lifecycle calls as a real return from the background, so the screen checks
        // the count and flag the test just stored.
        controller.pause().stop().restart().start().resume();
    }

    private static void answer(NpsDialog nps, int score, String text) {
        // Score buttons are found by their Integer tag inside the container, so score must match
        // an existing tag; the text is set before submit, which sends it.
        nps.findViewById(R.id.dialog_nps_ll_container).findViewWithTag(score).performClick();
        ((EditText) nps.findViewById(R.id.dialog_nps_et)).setText(text);
        nps.findViewById(R.id.dialog_nps_bt_submit).performClick();
    }

    /** The latest survey answer the log host received. */
    private Map<String, String> submitLog() {
        // A one-slot array lets the lambda hand back its result; forEach keeps overwriting, so the
        // last matching entry in log order wins.
        Map<String, String>[] found = new Map[1];
        waitUntil(() -> {
            backend.logs().stream().filter(e -> "218.14.0.1".equals(e.params.get("dpm"))).forEach(e -> found[0] = e.params);
            return found[0] != null;
        });
        return found[0];
    }

    /** Main screen: the survey opens by itself at the third saved video; closed, it leaves the icon, which reopens it for an answer. */
    @Test
    public void mainScreenSurveyOpensAtThirdVideoAndIsAnswered() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        SharedPreferenceUtils.setNpsCount(app, 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View icon = controller.get().findViewById(R.id.main_iv_nps);
        // The survey is already up straight after setup, and the icon stays hidden while it shows.
        NpsDialog nps = showingNps();
        assertEquals(View.GONE, icon.getVisibility());

        nps.findViewById(R.id.dialog_nps_iv_close).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Coming back at the same count must not reopen the survey, and the icon stays.
        comeBack(controller);
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        assertTrue(nps.isShowing());
        // Submitting with no score chosen is refused with a toast, and the dialog stays open.
        nps.findViewById(R.id.dialog_nps_bt_submit).performClick();
        assertEquals(app.getString(R.string.nps_reject), ShadowToast.getTextOfLatestToast());
        assertTrue(nps.isShowing());
        // A score of 7 falls in the middle band, hence the second thanks text.
        answer(nps, 7, "录制很方便");
        assertFalse(nps.isShowing());
        assertEquals(app.getString(R.string.nps_ths2), ShadowToast.getTextOfLatestToast());
        Map<String, String> log = submitLog();
        assertEquals("7", log.get("score"));
        assertEquals("录制很方便", log.get("answer"));
        // save_times is the count when the answer was given (3), while the stored count moves on
        // to 4 and the flag returns to 0.
        assertEquals("3", log.get("save_times"));
        assertEquals("232", log.get("access_source"));
        assertEquals(4, SharedPreferenceUtils.getNpsCount(app));
        assertEquals(0, SharedPreferenceUtils.getNpsFlag(app));
    }

    /** Script detail: the survey opens by itself at the 48th saved video and logs that count; closing leaves the icon. */
    @Test
    public void scriptDetailSurveyOpensAtRemindCount() {
        // With h = 4, (h-1)·h² = 3·16 = 48; h = 5 gives 100 and h = 10 gives 900, both in the
        // table of the next test.
        SharedPreferenceUtils.setNpsCount(app, 48);
        Intent intent = new Intent(app, VideoScriptDetailActivity.class).putExtra("id", "1001");
        ActivityController<VideoScriptDetailActivity> controller = Robolectric.buildActivity(VideoScriptDetailActivity.class, intent).setup();
        View icon = controller.get().findViewById(R.id.video_iv_nps);
        NpsDialog nps = showingNps();
        nps.findViewById(R.id.dialog_nps_iv_close).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        assertTrue(nps.isShowing());
        answer(nps, 10, "很好");
        assertEquals(app.getString(R.string.nps_ths3), ShadowToast.getTextOfLatestToast());
        // The log carries the count before submit (48); submitting raises the stored count to 49.
        assertEquals("48", submitLog().get("save_times"));
        assertEquals(49, SharedPreferenceUtils.getNpsCount(app));
    }

    /** checkNpsCount on both screens: at 3 and (h-1)·h² the flag moves 0 (survey) → 1 (icon) → 2 (icon for good). */
    @Test
    public void checkNpsCountFollowsFlagAndRemindCounts() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        // Both screens are built once and reused; each case stores a count and flag and then
        // brings the screen back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<VideoScriptDetailActivity> detail = Robolectric.buildActivity(VideoScriptDetailActivity.class,
                new Intent(app, VideoScriptDetailActivity.class).putExtra("id", "1001")).setup();
        // count, flag before → survey shown, icon shown, flag after
        int[][] cases = {
                {3, 0, 1, 0, 1}, {3, 1, 0, 1, 2}, {4, 2, 0, 1, 2}, {0, 0, 0, 0, 0}, {2, 1, 0, 0, 1},
                {4, 0, 0, 0, 0}, {47, 0, 0, 0, 0}, {48, 0, 1, 0, 1}, {48, 1, 0, 1, 2}, {49, 0, 0, 0, 0},
                {100, 0, 1, 0, 1}, {100, 1, 0, 1, 2}, {150, 0, 0, 0, 0}, {181, 1, 0, 0, 1}, {900, 0, 1, 0, 1}};
        for (ActivityController<? extends Activity> controller : new ActivityController[]{main, detail}) {
            View icon = controller.get().findViewById(controller == main ? R.id.main_iv_nps : R.id.video_iv_nps);
            // Flag 0 at a remind count opens the survey and becomes 1. Flag 1 there shows only the
            // icon and becomes 2. Flag 2 keeps the icon at any count, as at 4. Off remind counts
            // (0, 2, 4, 47, 49, 150, 181), nothing shows and the flag stays.
            for (int[] c : cases) {
                SharedPreferenceUtils.setNpsCount(app, c[0]);
                SharedPreferenceUtils.setNpsFlag(app, c[1]);
                comeBack(controller);
                // The label names the screen, count and flag, so a failed assertion points at its
                // case.
                String at = controller.get().getClass().getSimpleName() + " count " + c[0] + " flag " + c[1];
                NpsDialog nps = showingNps();
                assertEquals(at, c[2] == 1, nps != null);
                assertEquals(at, c[3] == 1 ? View.VISIBLE : View.GONE, icon.getVisibility());
                assertEquals(at, c[4], SharedPreferenceUtils.getNpsFlag(app));
                // Hidden so that showingNps, which checks isShowing, does not find this dialog
                // again in the next case.
                if (nps != null) nps.hide();
            }
        }
    }

    /** The score picks the question and, on submit, the thanks: 0-6, 7-8 and 9-10 are the bands. */
    @Test
    public void scoreChangesQuestionAndThanks() {
        // A plain Activity hosts the dialog, so no screen logic counts or opens anything; the
        // close callback does nothing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[][] bands = {{0, R.string.nps_question_title1, R.string.nps_ths1}, {6, R.string.nps_question_title1, R.string.nps_ths1},
                {8, R.string.nps_question_title2, R.string.nps_ths2}, {9, R.string.nps_question_title3, R.string.nps_ths3}};
        for (int[] band : bands) {
            NpsDialog nps = new NpsDialog(activity, () -> { });
            nps.show();
            // Another score is clicked first (10, 4, 2 and 1 for the four rows), so the question
            // checked must follow the latest click.
            nps.findViewById(R.id.dialog_nps_ll_container).findViewWithTag(10 - band[0]).performClick();
            answer(nps, band[0], "意见");
            // The rows cover both ends of the low band and one score from each of the other two
            // bands.
            assertEquals(app.getString(band[1]), ((TextView) nps.findViewById(R.id.dialog_nps_tv_question)).getText().toString());
            assertEquals(app.getString(band[2]), ShadowToast.getTextOfLatestToast());
        }
    }
}
