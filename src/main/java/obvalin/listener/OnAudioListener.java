package obvalin.listener;

/**
 * Playback events of AudioPlayer.
 */
public interface OnAudioListener {
    void onPlaybackStarted();

    void onPlaybackStopped();

    /**
     * @param error true when playback ended because of an error
     */
    void onPlaybackFinished(boolean error);
}
