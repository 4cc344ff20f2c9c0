/*
 * Drives at most one MediaRecorder: start configures and begins it, and stop or cancel end it and
 * release it. A non-null recorder means a recording is running. fileName remembers the target so
 * that cancel can delete the file without being given the name.
 */
package obvalin.plugin;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;

import obvalin.appdata.Constants;
import obvalin.utility.Utils;

/**
 * Records from the microphone into the audio folder as "name.mp3" (AAC audio), the path
 * CustomFieldAudioView plays and uploads. stop keeps the file, cancel deletes it.
 */
public class AudioRecorder {

    private final Activity activity;
    private MediaRecorder recorder;
    private String fileName;

    public AudioRecorder(Activity activity) {
        this.activity = activity;
    }

    private File getFile(String name) {
        return new File(Utils.getStorageDir(Constants.FileType.AUDIO_FILE), name + ".mp3");
    }

    public void start(String name) {
        // A second start during a recording is ignored, so the first file is kept.
        if (recorder != null) {
            return;
        }
        fileName = name;
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start; a different order throws IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(getFile(name).getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and nulled, so a later start can try again.
            release();
        }
    }

    public void stop(String name) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            // A stop right after start has no data; the empty file is removed.
            e.printStackTrace();
            // Deletes by the name passed in, which must match the name given to start for the
            // right file to go.
            getFile(name).delete();
        }
        release();
    }

    public void cancel() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
        if (fileName != null) {
            getFile(fileName).delete();
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
