package unnamed;

/**
 * Stores start and end as given; their order is not checked.
 */
public class IntRange {
    private int start;
    private int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
