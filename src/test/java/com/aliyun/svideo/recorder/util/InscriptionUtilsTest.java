package com.aliyun.svideo.recorder.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InscriptionUtilsTest {

    /** Font sizes 14..24 step 2 map to progress 0..100 step 20 and back; unknown values fall back to 16 / 20. */
    @Test
    public void fontTableAndFallbacks() {
        assertEquals(0, InscriptionUtils.getFontProgress(14));
        assertEquals(40, InscriptionUtils.getFontProgress(18));
        assertEquals(100, InscriptionUtils.getFontProgress(24));
        assertEquals(20, InscriptionUtils.getFontProgress(15));
        assertEquals(14, InscriptionUtils.getFont(0));
        assertEquals(24, InscriptionUtils.getFont(5));
        assertEquals(16, InscriptionUtils.getFont(6));
        assertEquals(16, InscriptionUtils.getFont(-1));
    }

    /** Regions 120..320 step 40 map to progress 0..100 step 20 and back; unknown values fall back to 160 / 20. */
    @Test
    public void regionTableAndFallbacks() {
        assertEquals(0, InscriptionUtils.getRegionProgress(120));
        assertEquals(100, InscriptionUtils.getRegionProgress(320));
        assertEquals(20, InscriptionUtils.getRegionProgress(150));
        assertEquals(120, InscriptionUtils.getRegion(0));
        assertEquals(280, InscriptionUtils.getRegion(4));
        assertEquals(160, InscriptionUtils.getRegion(6));
        assertEquals(160, InscriptionUtils.getRegion(-1));
    }
}
