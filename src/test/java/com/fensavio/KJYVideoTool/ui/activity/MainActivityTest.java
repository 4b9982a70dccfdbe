/*
 * Drives the launcher MainActivity against the stub backend from BackendTest. The areas covered
 * are category tabs, paged template lists per tab, the banner slider, exposure and click logs,
 * broadcasts that edit or reload a list, the offline page, the bottom tabs and the ready-delete
 * cleanup. Most tests go through launch, which stores the privacy agreement, keeps the
 * ActivityController in a field for later lifecycle calls and waits for the first tab's 20 cards.
 * Loads, timers and animations finish asynchronously, so checks poll with waitUntil, and idle lets
 * real time pass. Reflection reads the page's template list, empties the backend's categories and
 * fires the refresh spinner's animation end.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.model.ActivityModel;
import com.fensavio.KJYVideoTool.ui.fragment.MainPageFragment;
import com.fensavio.KJYVideoTool.view.BannerView;
import com.fensavio.KJYVideoTool.view.MainPageView;
import com.fensavio.KJYVideoTool.view.MyPageView;
import com.fensavio.KJYVideoTool.view.OutNetworkView;
import com.fensavio.KJYVideoTool.view.RegisterPrivateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import stub.StubBackend;

public class MainActivityTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch. JUnit creates a new instance for each test, so a test that skips launch
     * finds this null.
     */
    private ActivityController<MainActivity> controller;

    /** The start: the launcher shows the backend's categories as tabs and the first tab's templates. */
    @Test
    public void startShowsCategoryTabsAndFirstTabTemplates() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.view_page_tab);
        // The wait covers both the tab count and a card title, since the tabs can appear before
        // the first page's cards.
        waitUntil(() -> tabs.getTabCount() == 2 && visibleTexts(activity.getWindow().getDecorView()).contains("门店开业"));

        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("Main screen: " + texts);
        assertTrue(texts.contains("热门推荐"));
        assertTrue(texts.contains("节日祝福"));
        RecyclerView list = activity.findViewById(R.id.main_fragment_rv);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    /** First start: the privacy dialog shows until agreed, its text opens the privacy page, disagree closes the app. */
    @Test
    public void privacyDialogShowsUntilAgreed() {
        // No agreement is stored at this point, so this first build shows the privacy dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = privacyDialogs().get(0);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.register_private_dialog_tv).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("PRIVATE", page.getStringExtra("SchemeExtra_TYPE"));
        dialog.findViewById(R.id.register_private_dialog_bt_agree).performClick();
        assertFalse(dialog.isShowing());

        // After agreeing, a second start adds no privacy dialog, and the shown list still holds
        // only the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, privacyDialogs().size());

        // Resetting the stored flag brings the dialog back as the second entry in the shown list.
        // Disagreeing with it must finish the activity.
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        privacyDialogs().get(1).findViewById(R.id.register_private_dialog_bt_disagree).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The list: cards, the next page only at the 20th card, one first-page request per tab, each answer on the tab
     * that asked though the tabs switched before it came, the banner hidden
     * while scrolled down, each shown card logged once, script changes and page-1 reloads by broadcast and by
     * pull to refresh.
     */
    @Test
    public void templateListPagesScrollsLogsAndReloads() throws Exception {
        MainActivity activity = launch();
        RecyclerView rv = list(activity, 0);
        View first = card(rv, 0);
        assertEquals("门店开业", text(first, R.id.item_main_fragment_title));
        assertEquals("时长：15秒", text(first, R.id.item_main_fragment_video_duration));
        assertEquals("热门", text(first, R.id.item_main_fragment_tv_shortcut));
        // Only the first card carries the shortcut label. The second must hide the label entirely,
        // not show it empty.
        assertEquals(View.GONE, card(rv, 1).findViewById(R.id.item_main_fragment_tv_shortcut).getVisibility());
        // The holder completes the backend's scheme-less cover URL with "https:" and shows the 90×160 cover it loads
        ImageView cover = first.findViewById(R.id.item_main_fragment_iv);
        // The tag holds the URL the holder requested, so the https completion is checked before
        // the image finishes loading.
        assertEquals(backend.httpsUrl() + "/media/cover-blue.png", cover.getTag());
        waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 160);

        BannerView banner = activity.findViewById(R.id.view_page_banner);
        // Scrolling to position 10 leaves the top, which hides the banner. A count still at 20
        // shows no next page was asked for before the 20th card.
        scrollTo(rv, 10);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(20, count(rv));
        TabLayout tabs = activity.findViewById(R.id.view_page_tab);
        // The stub answers none while the test holds its lock: the tabs switch before both answers arrive
        synchronized (backend) {
            scrollTo(rv, 19);
            tabs.getTabAt(1).select();
            tabs.getTabAt(0).select();
        }
        // 23 is the 20 first-page cards plus 3 from page two, and tab 1 holds 3 cards in total.
        waitUntil(() -> count(rv) == 23 && count(list(activity, 1)) == 3);
        // Selecting tabs that already hold their first page must neither request nor replace it,
        // so the count is still 23 after half a second.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        idle(500);
        assertEquals(23, count(rv));
        scrollTo(rv, 0);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Exposure logs are matched by path and dpm. A single entry for the first card, after all
        // the scrolling and tab switches, shows that each shown card is logged once.
        StubBackend.LogEntry shown = log("/embed/exposure", "218.0.1.1");
        assertEquals(Arrays.asList("1", "热门推荐", "1001"), Arrays.asList(shown.params.get("tag"),
                shown.params.get("tag_name"), shown.params.get("video_id")));
        assertEquals("2001", log("/embed/exposure", "218.0.2.1").params.get("video_id"));
        assertEquals(1, logs("/embed/exposure", "218.0.1.1").size());

        // The card does not display the script, so the change is read from the fragment's list
        // through shortScript.
        broadcast("ScriptChange", "ScriptChangeId", "1001", "ScriptChangeText", "新脚本");
        waitUntil(() -> "新脚本".equals(shortScript(activity, 0)));
        // Refresh id 9999 causes no reload, so all 23 cards stay. Id 1021 reloads page 1, which
        // drops the list to 20 cards and restores the backend's script for the first card.
        broadcast("RefreshMain", "RefreshId", "9999");
        idle(500);
        assertEquals(23, count(rv));
        broadcast("RefreshMain", "RefreshId", "1021");
        waitUntil(() -> count(rv) == 20 && "一条门店开业短视频".equals(shortScript(activity, 0)));

        // The script is changed again first, so the pull's reload shows up as the value reverting.
        broadcast("ScriptChange", "ScriptChangeId", "1001", "ScriptChangeText", "新脚本");
        waitUntil(() -> "新脚本".equals(shortScript(activity, 0)));
        pullToRefresh(rv);
        waitUntil(() -> "一条门店开业短视频".equals(shortScript(activity, 0)));
    }

    /** A card tap logs the click and opens the preview with the type; logs carry the stored video id, uuid and tku. */
    @Test
    public void cardTapLogsClickAndOpensPreview() {
        MainActivity activity = launch();
        // Position 1 is the second card, video 1002, and it opens the preview with type 2.
        card(list(activity, 0), 1).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoModelActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1002", preview.getStringExtra("VIDEO_ID"));
        assertEquals(2, preview.getIntExtra("VIDEO_TYPE", 0));
        StubBackend.LogEntry click = log("/embed/click", "218.0.1.2");
        assertEquals(Arrays.asList("1", "热门推荐", "1002"), Arrays.asList(click.params.get("tag"),
                click.params.get("tag_name"), click.params.get("video_id")));
        // No token is stored yet, so the click carries none. The uuid is 32 characters long, and
        // later logs must repeat the same value.
        assertNull(click.tku);
        String uuid = click.params.get("uuid");
        assertEquals(32, uuid.length());

        // Values stored after the first click must appear in the logs sent afterwards.
        SharedPreferenceUtils.setTku(app, "tku-1");
        SharedPreferenceUtils.setVideoId(app, "2002");
        card(list(activity, 0), 0).performClick();
        // Each resume sends an exposure with dpm 218.0.0.0. The second one, sent after the stored
        // values, is the one checked below.
        controller.pause().resume();
        waitUntil(() -> logs("/embed/exposure", "218.0.0.0").size() == 2);
        for (StubBackend.LogEntry entry : Arrays.asList(log("/embed/click", "218.0.1.1"),
                logs("/embed/exposure", "218.0.0.0").get(1))) {
            assertEquals(Arrays.asList("tku-1", "2002", uuid), Arrays.asList(entry.tku,
                    entry.params.get("video_id"), entry.params.get("uuid")));
        }
    }

    /** Banners: logged, slide every 3 s with their points, fling both ways, a tap opens the linked script; stopped on "my" and in the background. */
    @Test
    public void bannerSlidesFlingsOpensAndStops() {
        MainActivity activity = launch();
        BannerView banner = activity.findViewById(R.id.view_page_banner);
        // Starting from point 0 lets the later step to point 1 be observed as the timer's slide.
        waitUntil(() -> point(banner) == 0);
        assertEquals("1", log("/embed/exposure", "218.13.0.1").params.get("id"));
        assertEquals("2", log("/embed/exposure", "218.13.0.2").params.get("id"));
        waitUntil(() -> point(banner) == 1);
        // Lets the slide finish before the next touch is dispatched.
        idle(700);
        // A 300 px swipe to the right goes back to the first banner. The -300 swipe later goes
        // forward again, so a fling works both ways.
        touch(banner, 300, 0);
        waitUntil(() -> point(banner) == 0);
        idle(700);
        touch(banner, 0, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoScriptDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("id"));
        assertEquals("1", log("/embed/click", "218.13.0.1").params.get("id"));
        touch(banner, -300, 0);
        waitUntil(() -> point(banner) == 1);
        idle(700);
        touch(banner, 0, 0);
        // Tapping the second banner starts no activity, but it still logs a click with id 2.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("2", log("/embed/click", "218.13.0.2").params.get("id"));

        activity.findViewById(R.id.main_ll_my).performClick();
        // While "my" is shown, the slider stays on point 1 for longer than one 3 s period.
        idle(3500);
        assertEquals(1, point(banner));
        activity.findViewById(R.id.main_ll_follow_camera).performClick();
        waitUntil(() -> point(banner) == 0);
        // Pausing and stopping the activity halts the slider too. The restart below must bring the
        // timer back.
        controller.pause().stop();
        idle(3500);
        assertEquals(0, point(banner));
        controller.restart().start().resume();
        waitUntil(() -> point(banner) == 1);
    }

    /** No network: the offline page shows; its retry, with the network back, rebuilds the main page. */
    @Test
    public void offlinePageWithoutNetworkRetries() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the activity chooses the offline page when it is created. The
        // saved info is restored before the retry.
        shadowOf(manager).setActiveNetworkInfo(null);
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.main_fl_container);
        assertTrue(container.getChildAt(0) instanceof OutNetworkView);

        shadowOf(manager).setActiveNetworkInfo(network);
        // The retry view lives in the offline page and rebuilds the main page in the same
        // container.
        activity.findViewById(R.id.tv_id).performClick();
        assertTrue(container.getChildAt(0) instanceof MainPageView);
        waitUntil(() -> count(list(activity, 0)) == 20);
    }

    /** A failed tab request shows the offline page; its retry asks again. */
    @Test
    public void failedTabRequestShowsOfflinePage() throws Exception {
        // With the backend stopped, the tab request fails, which shows a toast and the offline
        // page.
        backend.stop();
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.main_fl_container);
        waitUntil(() -> container.getChildAt(0) instanceof OutNetworkView);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

        // The new backend can have a different URL, so kjy.host is pointed at it before the retry.
        backend = StubBackend.start(0);
        System.setProperty("kjy.host", backend.url());
        activity.findViewById(R.id.tv_id).performClick();
        waitUntil(() -> count(list(activity, 0)) == 20);
        assertTrue(container.getChildAt(0) instanceof MainPageView);
    }

    /** No categories give no tabs; a tab whose first page failed asks again when selected again. */
    @Test
    public void noTabsAndFailedFirstPage() throws Exception {
        // The backend's category list is emptied in place through reflection and refilled
        // afterwards, because the same backend object serves the rest of the test.
        Field categories = StubBackend.class.getDeclaredField("categories");
        categories.setAccessible(true);
        List<?> all = (List<?>) categories.get(backend);
        List<?> saved = new ArrayList<>(all);
        all.clear();
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no categories there is nothing to poll for, so a fixed second passes before the
        // tabs are counted.
        idle(1000);
        assertEquals(0, ((TabLayout) empty.findViewById(R.id.view_page_tab)).getTabCount());

        ((List<Object>) all).addAll(saved);
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.view_page_tab);
        // The port is kept from the URL so the restarted backend answers on the address the app
        // already uses.
        int port = Integer.parseInt(backend.url().substring(backend.url().lastIndexOf(':') + 1));
        backend.stop();
        // Selecting tab 1 while the backend is down makes its first page fail. Selecting it again
        // after the restart must ask once more.
        tabs.getTabAt(1).select();
        idle(1000);
        backend = StubBackend.start(port);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        waitUntil(() -> count(list(activity, 1)) == 3);
    }

    /** The bottom tabs switch pages, colours and icons; the login bar shows on the main tab only while logged out. */
    @Test
    public void bottomTabsSwitchPagesAndLoginBar() {
        MainActivity activity = launch();
        ViewGroup container = activity.findViewById(R.id.main_fl_container);
        View bar = activity.findViewById(R.id.wx_entry_bar);
        int blue = activity.getResources().getColor(R.color.color_1C56F5);
        int grey = activity.getResources().getColor(R.color.color_444444);
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.findViewById(R.id.main_ll_my).performClick();
        assertTrue(container.getChildAt(0) instanceof MyPageView);
        assertEquals(Arrays.asList(grey, blue, R.mipmap.camera_select, R.mipmap.my_selected, View.GONE), bottom(activity));

        activity.findViewById(R.id.main_ll_follow_camera).performClick();
        assertTrue(container.getChildAt(0) instanceof MainPageView);
        assertEquals(Arrays.asList(blue, grey, R.mipmap.camera_selected, R.mipmap.my, View.VISIBLE), bottom(activity));

        // With a token stored, a round trip through "my" back to the main tab must hide the login
        // bar.
        SharedPreferenceUtils.setTku(app, "tku-1");
        activity.findViewById(R.id.main_ll_my).performClick();
        activity.findViewById(R.id.main_ll_follow_camera).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** On resume the files of the ready-delete set are removed and the set is emptied. */
    @Test
    public void resumeDeletesReadyDeleteFiles() throws Exception {
        File video = File.createTempFile("cache", ".mp4");
        // The second path does not exist, and the set must still be emptied in full.
        SharedPreferenceUtils.setReadyDeleteSet(app, new HashSet<>(Arrays.asList(video.getPath(), video.getPath() + ".gone")));
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(video.exists());
        assertTrue(SharedPreferenceUtils.getReadyDeleteSet(app).isEmpty());
    }

    /**
     * Keeps the controller in the field so that tests can drive pause, stop, restart and resume
     * later.
     */
    private MainActivity launch() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> count(list(activity, 0)) == 20);
        return activity;
    }

    private static List<Dialog> privacyDialogs() {
        // Filters by type, since other dialogs can show in the same test. The result keeps the
        // order in which dialogs were shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RegisterPrivateDialog).collect(Collectors.toList());
    }

    /** The bottom bar: text colours and icons of the main and "my" tabs, then the login bar's visibility. */
    private static List<Integer> bottom(MainActivity activity) {
        return Arrays.asList(((TextView) activity.findViewById(R.id.main_tv_follow_camera)).getCurrentTextColor(),
                ((TextView) activity.findViewById(R.id.main_tv_my)).getCurrentTextColor(),
                resId(activity.findViewById(R.id.main_iv_follow_camera)), resId(activity.findViewById(R.id.main_iv_my)),
                activity.findViewById(R.id.wx_entry_bar).getVisibility());
    }

    /**
     * Relies on the fragment manager listing pages in tab order. Returns null until the tab's
     * fragment exists, so polling callers can simply wait.
     */
    private static MainPageFragment page(MainActivity activity, int tab) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.size() > tab ? (MainPageFragment) pages.get(tab) : null;
    }

    private static RecyclerView list(MainActivity activity, int tab) {
        MainPageFragment page = page(activity, tab);
        // Returns null while the page or its view is missing, and count treats that as 0.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.main_fragment_rv);
    }

    private static int count(RecyclerView rv) {
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View card(RecyclerView rv, int position) {
        // Works only for positions that currently have a laid-out holder; any other position fails
        // on the null holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView view) {
        // Icons are compared by the resource id the drawable was created from, or 0 when there is
        // no drawable.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The short script the first tab's page holds for the card at the position (the card does not show it). */
    private static String shortScript(MainActivity activity, int position) {
        try {
            Field list = MainPageFragment.class.getDeclaredField("mCurrentTemplateList");
            Field script = ActivityModel.class.getDeclaredField("shortScript");
            list.setAccessible(true);
            script.setAccessible(true);
            // Reads both private fields on the first tab's page; any reflection failure becomes a
            // test failure.
            return (String) script.get(((List<?>) list.get(page(activity, 0))).get(position));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The index of the banner's selected point, -1 for none. */
    private static int point(BannerView banner) {
        ViewGroup points = banner.findViewById(R.id.banner_ll_float_point);
        // The selected point is the child whose drawable is item_white_cor_2. A missing container
        // gives -1.
        for (int i = 0; points != null && i < points.getChildCount(); i++) {
            if (resId((ImageView) points.getChildAt(i)) == R.drawable.item_white_cor_2) return i;
        }
        return -1;
    }

    private void broadcast(String action, String... extras) {
        // The action is the app's prefix plus the short name. Extras come as key, value pairs, so
        // an odd count fails on the last key.
        Intent intent = new Intent("com.fensavio.KJYVideoTool." + action);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
    }

    private List<StubBackend.LogEntry> logs(String path, String dpm) {
        // Matches on the request path and the "dpm" parameter, keeping the log's order.
        return backend.logs().stream().filter(e -> e.path.equals(path) && dpm.equals(e.params.get("dpm"))).collect(Collectors.toList());
    }

    /** Waits for the first log call of the path and dpm. */
    private StubBackend.LogEntry log(String path, String dpm) {
        waitUntil(() -> !logs(path, dpm).isEmpty());
        // Returns the first matching entry in log order.
        return logs(path, dpm).get(0);
    }

    /** Smooth scroll to the position, waiting until the list rests. */
    private static void scrollTo(RecyclerView rv, int position) {
        rv.smoothScrollToPosition(position);
        // Waits on both the smooth scroller and the scroll state, so the list has stopped before
        // callers read positions.
        waitUntil(() -> !rv.getLayoutManager().isSmoothScrolling() && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** A touch on the view moved by dx, dy within 60 ms: a fast swipe, or a tap when both are 0. */
    private static void touch(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The touch starts in the horizontal middle and upper quarter of the view. Five moves
        // follow 10 ms apart, then the release at 60 ms. For example, dx 300 moves through +60,
        // +120, +180, +240 and +300.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Pulls the list down. Robolectric draws no views, so the spinner view's animation end, which tells the
     * refresh listener, is called here.
     */
    private static void pullToRefresh(RecyclerView rv) throws ReflectiveOperationException {
        touch(rv, 0, 600);
        // onAnimationEnd is a protected View method, so it is called through reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        ViewGroup swipe = (ViewGroup) rv.getParent();
        // The spinner is the list's sibling in the swipe layout: child 1 when the list is child 0,
        // otherwise child 0.
        end.invoke(swipe.getChildAt(swipe.getChildAt(0) == rv ? 1 : 0));
    }

    /** Runs the main looper for the given real time. */
    private static void idle(long millis) {
        // Uses wall-clock time, so timers with real delays such as the 3 s slide get a chance to
        // fire.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view stops the walk for its whole subtree, and text views with empty text are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
