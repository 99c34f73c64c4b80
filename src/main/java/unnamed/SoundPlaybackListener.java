package unnamed;

/**
 * Told when a sound has finished, so every row can show "play" again.
 */
public interface SoundPlaybackListener {
    void stopAll();
}
