/*
 * Stand-in for the swipe-menu library's menu creator.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    /** Fills a row's menu. */
    void create(SwipeMenu menu);
}
