/*
 * Holds a mutable app ID; calling init switches it to the release value.
 */
package com.fensavio.KJYVideoTool.config;

public class WxConfig {

    public static String APP_ID = "YOUR_WX_APP_ID";

    public static void init(){
        APP_ID = "YOUR_WX_RELEASE_APP_ID";

    }
}
