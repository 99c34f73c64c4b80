/*
 * Stand-in for the swipe-menu library's menu, under the name its caller uses: a row's items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ms {
    private final List<mv> items = new ArrayList<>();

    public void a(mv item) {
        items.add(item);
    }

    public List<mv> getMenuItems() {
        return items;
    }
}
