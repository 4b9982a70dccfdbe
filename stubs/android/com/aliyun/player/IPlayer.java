// Stand-in for the video player SDK's player interface (com.aliyun.player.IPlayer):
// only the listener types the app sets.
package com.aliyun.player;

import com.aliyun.player.bean.InfoBean;

public interface IPlayer {

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnPreparedListener {
        void onPrepared();
    }
}
