// Stand-in for the video player SDK's factory (com.aliyun.player.AliPlayerFactory).
// Returns the plain AliPlayer stand-in.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
