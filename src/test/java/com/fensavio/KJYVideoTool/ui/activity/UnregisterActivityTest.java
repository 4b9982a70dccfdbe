/*
 * Drives the account-cancellation screen through its steps with Robolectric against the backend
 * object from BackendTest, one test per route: a user who still follows accounts, a user who
 * follows none, a screen recreated mid-flow, and a failed cancellation. Where a user is needed a
 * test logs in with a code, builds the activity and moves it forward with next, which clicks the
 * policy step's next button and checks for the target step's view. Exits to the main screen are
 * checked by assertOpensMain, which takes the next started intent from the application shadow;
 * getNextStartedActivity removes what it returns, so two calls check two separate starts.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.utils.UserUtils;
import com.fensavio.KJYVideoTool.view.MainPageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnregisterActivityTest extends BackendTest {

    /**
     * The Robolectric application, whose shadow records the activities started and the broadcasts
     * sent, which the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A step counts as shown when its view id is found in the activity's hierarchy, so the views
     * of a step that has been left are expected to be gone.
     */
    private static boolean shows(UnregisterActivity activity, int viewId) {
        return activity.findViewById(viewId) != null;
    }

    /** Taps "next" until the step with the view shows: the step waits for the followed-accounts answer. */
    private static void next(UnregisterActivity activity, int viewId) {
        // The condition clicks next only while that button is present, because once the target
        // step shows the policy button is gone and findViewById returns null.
        waitUntil(() -> {
            View next = activity.findViewById(R.id.fragment_unregister_policy_bt_next);
            if (next != null) next.performClick();
            return shows(activity, viewId);
        });
    }

    /**
     * Reads the newest started activity and requires the main screen with EXIT_MAIN equal to 1; 0
     * is the default returned when the extra is absent, so a missing extra fails too.
     */
    private Intent assertOpensMain() {
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra(MainActivity.EXIT_MAIN, 0));
        return main;
    }

    /** A user who still follows accounts: policy names the user, "next" waits for the answer, then the linked list. */
    @Test
    public void followingUserGoesToLinkedStep() {
        // wx-code-1 is the code whose user still follows accounts, as the linked list checked
        // below shows.
        login("wx-code-1");
        AtomicBoolean info = new AtomicBoolean();
        // Fetches the user info first and waits on the callback flag, so the name is already known
        // when the policy step is built under the lock.
        UserUtils.sendUserInfo(() -> info.set(true));
        waitUntil(info::get);

        UnregisterActivity activity;
        // The stub answers no request while the test holds its lock: "next" before the answer stays put.
        synchronized (backend) {
            // setup runs the activity through create, start and resume, so the policy step is on
            // screen before its views are read.
            activity = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
            TextView name = activity.findViewById(R.id.fragment_unregister_policy_tv_name);
            assertTrue(name.getText().toString().contains("小明"));
            // The policy link starts a page whose TYPE extra is SchemeConfig.UNREGISTER; reading
            // it here also consumes that start, so later assertOpensMain calls see only the exits.
            activity.findViewById(R.id.fragment_unregister_policy_tv_policy).performClick();
            assertEquals(SchemeConfig.UNREGISTER, shadowOf(app).getNextStartedActivity().getStringExtra(SchemeConfig.TYPE));
            activity.findViewById(R.id.fragment_unregister_policy_bt_next).performClick();
            // Idling the main looper runs the posted tasks, so staying on the policy step is not
            // just a transaction still waiting to run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(shows(activity, R.id.fragment_unregister_policy_bt_next));
        }
        // Outside the lock the followed-accounts answer can arrive; next keeps clicking until the
        // linked list shows.
        next(activity, R.id.fragment_unregister_linked_rv);
        RecyclerView list = activity.findViewById(R.id.fragment_unregister_linked_rv);
        // This user has 2 followed accounts; getChildAt(0) is the first laid-out row, which must
        // be a TextView for the cast.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("每日营销课", ((TextView) list.getChildAt(0)).getText().toString());

        // Both buttons start the main screen with EXIT_MAIN 1, and the activity keeps running
        // after each, as the back presses below show; the do button is followed by the
        // unregister_info7 toast check.
        activity.findViewById(R.id.fragment_unregister_linked_bt_think).performClick();
        assertOpensMain();
        activity.findViewById(R.id.fragment_unregister_linked_bt_do).performClick();
        assertOpensMain();
        assertEquals(app.getString(R.string.unregister_info7), ShadowToast.getTextOfLatestToast());

        // The first back press leaves the linked step for the policy step without finishing; only
        // the second, on the policy step, finishes the activity.
        activity.onBackPressed();
        waitUntil(() -> shows(activity, R.id.fragment_unregister_policy_bt_next));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A user who follows none: confirm step, cancellation on the backend, finish step logs out and returns to the main screen's camera tab. */
    @Test
    public void freeUserCancelsAndIsLoggedOut() throws Exception {
        // wx-code-2 is the user with no followed accounts, so next leads to the confirm step
        // instead of the linked list.
        login("wx-code-2");
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        // Kept as a controller so newIntent can later hand the exit intent to this same instance;
        // main_ll_my is tapped so the final check sees the container switched back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_ll_my).performClick();
        UnregisterActivity activity = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        next(activity, R.id.fragment_unregister_confirm_bt_do);
        // Back from the confirm step returns to the policy step, and next reaches confirm again,
        // so the route can be taken twice.
        activity.onBackPressed();
        waitUntil(() -> shows(activity, R.id.fragment_unregister_policy_bt_next));
        next(activity, R.id.fragment_unregister_confirm_bt_do);

        activity.findViewById(R.id.fragment_unregister_confirm_bt_do).performClick();
        waitUntil(() -> shows(activity, R.id.fragment_unregister_finish_bt));
        // After cancellation the stored tku is empty and the newest broadcast carries the logout
        // action.
        assertTrue(SharedPreferenceUtils.getTku(app).isEmpty());
        assertEquals("com.fensavio.KJYVideoTool.logout", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        activity.findViewById(R.id.fragment_unregister_finish_bt).performClick();
        Intent exit = assertOpensMain();
        // One main screen per task: the launcher instance takes the intent and shows the camera tab
        ActivityInfo info = app.getPackageManager().getActivityInfo(exit.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the exit intent to the existing main screen, which must then hold a
        // MainPageView as its container's first child.
        main.newIntent(exit);
        ViewGroup container = main.get().findViewById(R.id.main_fl_container);
        assertTrue(container.getChildAt(0) instanceof MainPageView);
        // On the finish step a single back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Made again by the system (a configuration change), the linked and finish steps' restored pages still answer. */
    @Test
    public void restoredStepsStillAnswer() {
        login("wx-code-1");
        // The controller is kept so recreate can rebuild the activity from saved state; recreate
        // returns the controller, whose get is the new instance.
        ActivityController<UnregisterActivity> linked = Robolectric.buildActivity(UnregisterActivity.class).setup();
        next(linked.get(), R.id.fragment_unregister_linked_rv);
        linked.recreate().get().findViewById(R.id.fragment_unregister_linked_bt_think).performClick();
        assertOpensMain();

        // Clears the stored tku before the second login, so the screen built next uses the
        // wx-code-2 session.
        SharedPreferenceUtils.setTku(app, "");
        login("wx-code-2");
        ActivityController<UnregisterActivity> finish = Robolectric.buildActivity(UnregisterActivity.class).setup();
        next(finish.get(), R.id.fragment_unregister_confirm_bt_do);
        finish.get().findViewById(R.id.fragment_unregister_confirm_bt_do).performClick();
        waitUntil(() -> shows(finish.get(), R.id.fragment_unregister_finish_bt));
        // The recreated finish step's button must still start the main screen.
        finish.recreate().get().findViewById(R.id.fragment_unregister_finish_bt).performClick();
        assertOpensMain();
    }

    /** A failed cancellation toasts and opens the contact page with inType 1. */
    @Test
    public void failedCancellationOpensContact() {
        // Unlike the other tests, nobody logs in before this screen opens.
        UnregisterActivity activity = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        next(activity, R.id.fragment_unregister_confirm_bt_do);
        activity.findViewById(R.id.fragment_unregister_confirm_bt_do).performClick();
        // Waits for the first toast, which must be unregister_info8; the contact page's intent
        // must carry inType 1, and the default 0 would mean the extra is missing.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.unregister_info8), ShadowToast.getTextOfLatestToast());
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(1, contact.getIntExtra("inType", 0));
    }
}
