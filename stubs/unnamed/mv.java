/*
 * Stand-in for the swipe-menu library's menu item, under the name its caller uses: a background,
 * a width, a title and the title's size and colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class mv {
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public mv(Context context) {
        // the real item keeps the context; this stand-in needs none
    }

    public void a(Drawable background) {
        this.background = background;
    }

    public void c(int width) {
        this.width = width;
    }

    public void a(String title) {
        this.title = title;
    }

    public void a(int titleSize) {
        this.titleSize = titleSize;
    }

    public void b(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
