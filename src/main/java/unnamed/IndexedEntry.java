package unnamed;

/**
 * The preview image, theme style and name are fixed at construction; only active can change.
 */
public class IndexedEntry {
    private int preview, theme;
    private boolean active;
    private String name;

    public IndexedEntry(int preview, int theme, boolean active, String name) {
        this.preview = preview;
        this.theme = theme;
        this.active = active;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getPreview() {
        return preview;
    }

    public int getTheme() {
        return theme;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
