// Stand-in for the video player SDK's player (com.aliyun.player.AliPlayer), a renderer: it draws
// nothing and drives the app's listeners on the main looper in Handler time.
package com.aliyun.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;

/**
 * prepare() reads the duration (ms) from the media's metadata, then posts onPrepared and, with
 * autoplay on, an AutoPlayStart info and playback. While playing, a CurrentPosition info is
 * posted every TICK_MS, the position advancing TICK_MS each time; at the end, with loop on, a
 * LoopingStart info follows and playback restarts from 0, otherwise it stops. No position is
 * sent while the duration is 0.
 */
public class AliPlayer implements IPlayer {

    /** 模拟播放的进度间隔 (ms) */
    public static final long TICK_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnInfoListener mInfoListener;
    private OnPreparedListener mPreparedListener;
    private String mUri;
    private boolean mAutoPlay;
    private boolean mLoop;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mDuration;
    private long mPosition;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying || mDuration <= 0) {
                return;
            }
            mPosition += TICK_MS;
            if (mPosition >= mDuration) {
                if (!mLoop) {
                    mPosition = mDuration;
                    mPlaying = false;
                    sendInfo(InfoCode.CurrentPosition, mPosition);
                    return;
                }
                mPosition = 0;
                sendInfo(InfoCode.LoopingStart, 0);
            }
            sendInfo(InfoCode.CurrentPosition, mPosition);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    AliPlayer() {
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setDataSource(UrlSource source) {
        mUri = source.getUri();
    }

    public void prepare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDuration = readDuration(mUri);
                mPosition = 0;
                mPrepared = true;
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared();
                }
                if (mAutoPlay) {
                    start();
                    sendInfo(InfoCode.AutoPlayStart, 0);
                }
            }
        });
    }

    public void start() {
        // Before prepare finishes, start only marks playback as wanted.
        boolean wasPlaying = mPlaying;
        mPlaying = true;
        if (mPrepared && !wasPlaying) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    public void pause() {
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, mDuration));
    }

    public long getDuration() {
        return mDuration;
    }

    public void setSurface(Surface surface) {
    }

    public void redraw() {
    }

    public void release() {
        mPlaying = false;
        mPrepared = false;
        mHandler.removeCallbacksAndMessages(null);
        mInfoListener = null;
        mPreparedListener = null;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    private void sendInfo(InfoCode code, long value) {
        if (mInfoListener == null) {
            return;
        }
        InfoBean bean = new InfoBean();
        bean.setCode(code);
        bean.setExtraValue(value);
        mInfoListener.onInfo(bean);
    }

    /**
     * 0 when the uri is missing or its metadata has no duration.
     */
    private static long readDuration(String uri) {
        if (uri == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
