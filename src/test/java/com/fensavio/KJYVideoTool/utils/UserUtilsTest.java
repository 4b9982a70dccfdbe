package com.fensavio.KJYVideoTool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.UserManager;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.view.UserInfoListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class UserUtilsTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets a failing request end (nothing observable reports it), then runs what it posted. */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True keeps the token; false reaches the listener while the token is still stored, then clears it; an error changes nothing. */
    @Test
    public void checkClearsTokenOnlyOnFalse() throws Exception {
        login("wx-code-1");
        String tku = SharedPreferenceUtils.getTku(app);
        List<String> seen = new ArrayList<>();
        LoginCheckListener listener = ok -> seen.add(ok + ":" + SharedPreferenceUtils.getTku(app));

        UserUtils.sendUserCheck(listener);
        waitUntil(() -> seen.size() == 1);
        assertEquals("true:" + tku, seen.get(0));
        assertEquals(tku, SharedPreferenceUtils.getTku(app));

        SharedPreferenceUtils.setTku(app, "expired");
        UserUtils.sendUserCheck(listener);
        waitUntil(() -> seen.size() == 2);
        assertEquals("false:expired", seen.get(1));
        assertEquals("", SharedPreferenceUtils.getTku(app));

        SharedPreferenceUtils.setTku(app, "expired");
        backend.stop();
        UserUtils.sendUserCheck(listener);
        settle();
        assertEquals(2, seen.size());
        assertEquals("expired", SharedPreferenceUtils.getTku(app));
    }

    /** The user's info fills the one shared UserManager bean before the listener runs; a refused request calls nothing. */
    @Test
    public void userInfoFillsSharedBean() throws Exception {
        login("wx-code-2");
        UserManager.UserBean bean = UserManager.getInstance();
        List<String> seen = new ArrayList<>();
        UserInfoListener listener = () -> seen.add(bean.getNickName() + "|" + bean.getAvatar() + "|" + bean.getVip());

        UserUtils.sendUserInfo(listener);
        waitUntil(() -> seen.size() == 1);
        assertEquals("小红|" + backend.url() + "/media/avatar.png|false", seen.get(0));
        assertSame(bean, UserManager.getInstance());

        SharedPreferenceUtils.setTku(app, "");
        UserUtils.sendUserInfo(listener);
        settle();
        assertEquals(1, seen.size());
    }
}
