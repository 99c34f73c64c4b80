/*
 * Stand-in for the swipe-menu library's menu creator, under the name its caller uses.
 */
package unnamed;

public interface mu {
    /** Fills a row's menu. */
    void a(ms menu);
}
