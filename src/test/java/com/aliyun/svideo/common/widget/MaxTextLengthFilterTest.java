package com.aliyun.svideo.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaxTextLengthFilterTest {

    /** Room is the limit less the text kept; what passes it is cut to the room, with a toast. */
    @Test
    public void cutsInsertToRoomLeft() {
        MaxTextLengthFilter filter = new MaxTextLengthFilter(RuntimeEnvironment.getApplication(), 10);
        SpannableStringBuilder dest = new SpannableStringBuilder("12345678");
        // Fits: accepted unchanged, no toast.
        assertNull(filter.filter("ab", 0, 2, dest, 8, 8));
        assertEquals(0, ShadowToast.shownToastCount());
        // Replacing 3 of the 8 leaves room for 5.
        assertNull(filter.filter("abcde", 0, 5, dest, 0, 3));
        // Too long: the first 2 pass, with the toast.
        assertEquals("xa", filter.filter("zxabc", 1, 5, dest, 8, 8).toString());
        assertEquals("字数已超出限制", ShadowToast.getTextOfLatestToast());
        // Full: nothing passes.
        assertEquals("", filter.filter("a", 0, 1, new SpannableStringBuilder("0123456789"), 10, 10).toString());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
