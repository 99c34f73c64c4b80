/*
 * Holds a fixed label text with a check flag that can be changed later through setChecked.
 */
package unnamed;

public class CheckableLabel {
    private String text;
    private boolean checked;

    public CheckableLabel(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return this.checked;
    }
}
