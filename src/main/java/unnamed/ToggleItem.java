package unnamed;

/**
 * Title and sound resource are fixed at construction. Playing and chosen can change later and do
 * not affect each other.
 */
public class ToggleItem {
    private String title;
    private int soundId;
    private boolean playing, chosen;

    public ToggleItem(String title, int soundId, boolean playing, boolean chosen) {
        this.title = title;
        this.soundId = soundId;
        this.playing = playing;
        this.chosen = chosen;
    }

    public String getTitle() {
        return title;
    }

    public int getSoundId() {
        return soundId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
