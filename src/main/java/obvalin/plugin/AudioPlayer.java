/*
 * Wraps one MediaPlayer per playback: play rebuilds it through init, points it at a local file or
 * a URL and prepares it asynchronously, and the prepared callback then seeks and starts. The
 * prepared flag guards every query of the live player. The position field keeps the last known
 * offset, so getCurrentPosition still answers after stop has released the player.
 */
package obvalin.plugin;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;

import obvalin.listener.OnAudioListener;

/**
 * Plays a recording: the local file when it exists, else the uploaded URL. While the source
 * prepares the listener gets onPlaybackStopped, once playing onPlaybackStarted, and at the end
 * onPlaybackFinished (true on an error).
 */
public class AudioPlayer {

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    /**
     * Set only in the prepared callback and cleared by release, because calls on a MediaPlayer
     * that has not finished preparing are invalid in its state machine.
     */
    private boolean prepared;
    private int position;
    private int duration;

    public AudioPlayer(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        // Releasing first means a repeated play never leaves the previous player running or
        // unreleased.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        prepared = false;
    }

    public void play(int startPosition, String url, String path, final MediaPlayer.OnCompletionListener completionListener,
                     final OnAudioListener listener) {
        init();
        try {
            // The local file wins when path is non-null and the file exists; otherwise the url is
            // streamed.
            String source = path != null && new File(path).exists() ? path : url;
            mediaPlayer.setDataSource(source);
            listener.onPlaybackStopped();
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                duration = mp.getDuration();
                // The seek waits for preparation because an unprepared MediaPlayer cannot seek; a
                // startPosition of 0 plays from the beginning.
                mp.seekTo(startPosition);
                mp.start();
                listener.onPlaybackStarted();
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                position = 0;
                completionListener.onCompletion(mp);
                listener.onPlaybackFinished(false);
            });
            // Returning true marks the error as handled; with false, MediaPlayer would also call
            // the completion listener and report a second finish.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                release();
                listener.onPlaybackFinished(true);
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            listener.onPlaybackFinished(true);
        }
    }

    /**
     * Stops and frees the player; getCurrentPosition keeps the position where it stopped.
     */
    public void stop() {
        if (mediaPlayer != null && prepared) {
            position = mediaPlayer.getCurrentPosition();
        }
        release();
    }

    public void seekTo(int millis) {
        // Stored before the guard, so while the player is unprepared or released,
        // getCurrentPosition reports the requested offset and not an older one.
        position = millis;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(millis);
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return duration;
    }

    private void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        prepared = false;
    }
}
