package unnamed;

/**
 * The colour resource is fixed when the object is created. The "you" and "me" check marks are
 * independent flags that can change later.
 */
public class ListItemState {
    private int color;
    private boolean youChecked, meChecked;

    public ListItemState(int color, boolean youChecked, boolean meChecked) {
        this.color = color;
        this.youChecked = youChecked;
        this.meChecked = meChecked;
    }

    public int getColor() {
        return color;
    }

    public boolean isYouChecked() {
        return youChecked;
    }

    public void setYouChecked(boolean youChecked) {
        this.youChecked = youChecked;
    }

    public boolean isMeChecked() {
        return meChecked;
    }

    public void setMeChecked(boolean meChecked) {
        this.meChecked = meChecked;
    }
}
