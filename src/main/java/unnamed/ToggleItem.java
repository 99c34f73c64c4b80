package unnamed;

/**
 * Title and count are fixed at construction. Visibility and enabled state can change later and do
 * not affect each other.
 */
public class ToggleItem {
    private String title;
    private int count;
    private boolean visible, enabled;

    public ToggleItem(String title, int count, boolean visible, boolean enabled) {
        this.title = title;
        this.count = count;
        this.visible = visible;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
