package unnamed;

/**
 * The bubble drawables for "you" and "me", stored as given.
 */
public class IntRange {
    private int youBubble;
    private int meBubble;

    public IntRange(int youBubble, int meBubble) {
        this.youBubble = youBubble;
        this.meBubble = meBubble;
    }

    public int getYouBubble() {
        return youBubble;
    }

    public int getMeBubble() {
        return meBubble;
    }
}
