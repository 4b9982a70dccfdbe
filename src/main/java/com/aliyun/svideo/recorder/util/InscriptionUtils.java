/*
 * Maps six font sizes and six region values to and from seek bar positions spaced 20 apart. Index
 * i corresponds to progress i*20, so the indices 0 to 5 cover progress 0 to 100.
 */
package com.aliyun.svideo.recorder.util;

public class InscriptionUtils {

    private static final int[] fontList = new int[]{14, 16, 18, 20, 22, 24};
    private static final int[] regionList = new int[]{120, 160, 200, 240, 280, 320};

    /**
     * An unmatched value returns 20, the progress of index 1. For example, 18 gives 40 and 15
     * gives 20.
     */
    public static int getFontProgress(int value) {
        int result = 20;
        for (int i = 0; i < fontList.length; i++) {
            if (fontList[i] == value) {
                result = i * 20;
                break;
            }
        }
        return result;
    }

    /**
     * An index outside 0 to 5 falls back to index 1, so getFont(6) returns 16 while getFont(2)
     * returns 18.
     */
    public static int getFont(int index) {
        int result = fontList[1];
        if (index < fontList.length && index >= 0) {
            result = fontList[index];
        }
        return result;
    }

    public static int getRegionProgress(int value) {
        int result = 20;
        for (int i = 0; i < regionList.length; i++) {
            if (regionList[i] == value) {
                result = i * 20;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same fallback as getFont: getRegion(-1) returns 160 and getRegion(3) returns 240.
     */
    public static int getRegion(int index) {
        int result = regionList[1];
        if (index < regionList.length && index >= 0) {
            result = regionList[index];
        }
        return result;
    }
}
