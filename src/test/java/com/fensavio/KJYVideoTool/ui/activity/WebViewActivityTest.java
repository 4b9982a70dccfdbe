/*
 * Starts WebViewActivity under Robolectric once for each page type and reads the URL the WebView
 * shadow last loaded. That URL must be the SchemeConfig address for the type passed as an extra. A
 * separate instance then checks that its back button finishes the activity.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * setup runs create, start and resume, so the page load has already been requested when the
     * caller reads the WebView.
     */
    private WebViewActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(SchemeConfig.TYPE, type);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Each type loads the page SchemeConfig gives for it; back closes the page. */
    @Test
    public void loadsThePageOfEachType() {
        // Each row pairs a type with its expected URL, read from SchemeConfig at run time.
        String[][] pages = {{SchemeConfig.USER, SchemeConfig.getUserUrl()}, {SchemeConfig.PRIVATE, SchemeConfig.getPrivateUrl()},
                {SchemeConfig.UNREGISTER, SchemeConfig.getUnregisterUrl()}};
        for (String[] page : pages) {
            WebView web = open(page[0]).findViewById(R.id.web_wv);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
        }
        WebViewActivity activity = open(SchemeConfig.USER);
        activity.findViewById(R.id.web_ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
