/*
 * Drives MediaMuxerAudioManager.extraAudio against Robolectric's media extractor shadow, which
 * serves the tracks registered for a file path. Each callback is recorded in results as
 * "outcome:info", and the whole list is compared as a string. The first test covers a normal
 * extraction. The second covers the early exits: an existing output, a missing input, and an input
 * without audio.
 */
package com.aliyun.svideo.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerAudioManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks are kept in call order, so each clear() starts a new step.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Runs one extraction: success gives "true:" plus the output path, and failure gives "false:"
     * plus the message.
     */
    private void extract(File video, File output) {
        MediaMuxerAudioManager.extraAudio(app, video.getPath(), output.getPath(),
                (isSuccess, info) -> results.add(isSuccess + ":" + info));
    }

    /** The job: a video track followed by an audio track; only the audio samples reach the output. */
    @Test
    public void videoWithAudioWritesAudioTrackAndReportsSuccess() throws Exception {
        File video = new File(app.getFilesDir(), "in.mp4");
        // The input must exist on disk, but the extractor answers from the tracks registered below
        // for the same path.
        Files.write(video.toPath(), new byte[]{1});
        byte[] audio = {5, 6, 7, 8};
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // The video track comes first, so the audio is at index 1 and the video's 9s must not
        // reach the output.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{9, 9, 9});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), audio);
        File output = new File(app.getFilesDir(), "out.mp4");

        extract(video, output);

        assertEquals("[true:" + output.getPath() + "]", results.toString());
        // The output holds exactly the audio samples 5, 6, 7, 8.
        assertArrayEquals(audio, Files.readAllBytes(output.toPath()));
    }

    /** Rules: an existing output is reported at once; a missing video toasts and fails; no audio track fails, again on the next call. */
    @Test
    public void existingOutputMissingVideoAndNoAudioTrack() throws Exception {
        File output = new File(app.getFilesDir(), "done.mp4");
        // This output already exists, so success with its path is reported even though none.mp4 is
        // absent.
        Files.write(output.toPath(), new byte[]{1});
        extract(new File(app.getFilesDir(), "none.mp4"), output);
        assertEquals("[true:" + output.getPath() + "]", results.toString());

        results.clear();
        File missingOut = new File(app.getFilesDir(), "out.mp4");
        // Now the output is absent too, so the missing input is reached.
        extract(new File(app.getFilesDir(), "none.mp4"), missingOut);
        assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("[false:视频文件不存在]", results.toString());
        // A failed call leaves no output file.
        assertFalse(missingOut.exists());

        results.clear();

        File silent = new File(app.getFilesDir(), "silent.mp4");
        Files.write(silent.toPath(), new byte[]{1});
        // The file has a single video track and no audio.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{9});
        extract(silent, missingOut);
        // The repeat fails the same way, so the first failure left no output that would count as
        // done.
        extract(silent, missingOut);
        assertEquals("[false:视频不存在音轨, false:视频不存在音轨]", results.toString());
    }
}
