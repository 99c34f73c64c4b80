package unnamed;

/**
 * Index, size and name are fixed at construction; only active can change. No relation between
 * index and size is enforced.
 */
public class IndexedEntry {
    private int index, size;
    private boolean active;
    private String name;

    public IndexedEntry(int index, int size, boolean active, String name) {
        this.index = index;
        this.size = size;
        this.active = active;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
