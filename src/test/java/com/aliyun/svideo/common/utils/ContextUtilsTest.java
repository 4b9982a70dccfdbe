/*
 * Checks under Robolectric that ContextUtils.getContext returns the running Application once its
 * stored static is cleared.
 */
package com.aliyun.svideo.common.utils;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {

    /** With no application stored, the running one is found through ActivityThread. */
    @Test
    public void getContextFindsApplication() {
        // A static left set by an earlier test would be returned directly, and the lookup would go
        // untested.
        ReflectionHelpers.setStaticField(ContextUtils.class, "application", null);
        assertSame(RuntimeEnvironment.getApplication(), ContextUtils.getContext());
    }
}
