package com.aliyun.svideo.crop;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.aliyun.svideo.common.utils.LogUtils;
import com.aliyun.svideo.common.utils.ToastUtils;

import java.io.File;
import java.nio.ByteBuffer;

public class MediaMuxerAudioManager {

    private static final String TAG = MediaMuxerAudioManager.class.getSimpleName();

    public interface Callback {
        void callback(boolean isSuccess,String info);
    }

    public static void extraAudio(Context context, String videoPath, String outputAudioFilePath, Callback callback) {
        File videoFile = new File(videoPath);
        File outputAudioFile = new File(outputAudioFilePath);
        // An existing output file counts as success without being read, so the result is cached
        // per output path.
        if (outputAudioFile.exists()) {
            callback.callback(true,outputAudioFilePath);
            return;
        }
        if (!videoFile.exists()) {
            ToastUtils.showInCenter(context,"视频文件不存在");
            callback.callback(false,"视频文件不存在");
            return;
        }

        MediaExtractor mediaExtractor = null;
        MediaMuxer mediaMuxer = null;
        boolean muxerStarted = false;
        try {
            // 源文件
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(videoFile.getAbsolutePath());

            // 输出文件
            mediaMuxer = new MediaMuxer(outputAudioFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int audioIndex = -1;
            int audioTrack = -1;

            //查找视频中的音轨
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                // Only the first track whose MIME type starts with "audio" is added and selected, so
                // every sample read belongs to the one muxer track it is written to.
                if (audioIndex == -1 && mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                    audioIndex = mediaMuxer.addTrack(mediaFormat);
                    mediaExtractor.selectTrack(i);
                    audioTrack = i;
                }
            }

            // 没有找到音轨
            if (audioIndex == -1) {
                // The muxer has already made the output file; left there it would count as done.
                outputAudioFile.delete();
                callback.callback(false,"视频不存在音轨");
                return;
            }

            // Each sample is read into this 512 KiB (524288-byte) buffer before being written.
            ByteBuffer byteBuffer = ByteBuffer.allocate(512 * 1024);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            // 开始写数据
            mediaMuxer.start();
            muxerStarted = true;
            while (true) {
                bufferInfo.offset = 0;
                bufferInfo.size = mediaExtractor.readSampleData(byteBuffer, 0);
                LogUtils.e(TAG,"extraAudio: " + bufferInfo.size);
                // readSampleData returns a negative size once no samples remain, which ends the
                // copy.
                if (bufferInfo.size < 0) {
                    break;
                }

                bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                bufferInfo.flags = mediaExtractor.getSampleFlags();
                mediaMuxer.writeSampleData(audioIndex, byteBuffer, bufferInfo);
                mediaExtractor.advance();
            }

            // 解除绑定
            mediaExtractor.unselectTrack(audioTrack);

            // stop() completes the file and throws if it cannot, so success is reported after it.
            muxerStarted = false;
            mediaMuxer.stop();
            callback.callback(true,outputAudioFilePath);

        } catch (Exception e) {
            e.printStackTrace();
            // A partial output file would count as done on the next call.
            outputAudioFile.delete();
            callback.callback(false,e.toString());
        } finally {
            if (mediaMuxer != null) {
                // Still started only when the copy failed midway. stop() throws if the muxer was
                // never started, and may throw here too; the extractor is released all the same.
                if (muxerStarted) {
                    try {
                        mediaMuxer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                mediaMuxer.release();
            }
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
        }
    }
}
