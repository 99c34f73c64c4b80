package unnamed;

/**
 * The position is fixed when the object is created. Selected and expanded are independent flags
 * that can change later.
 */
public class ListItemState {
    private int position;
    private boolean selected, expanded;

    public ListItemState(int position, boolean selected, boolean expanded) {
        this.position = position;
        this.selected = selected;
        this.expanded = expanded;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
