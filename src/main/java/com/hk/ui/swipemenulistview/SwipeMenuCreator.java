package com.hk.ui.swipemenulistview;

/**
 * 用于创建列表项中的滑动菜单
 * @función 封装用于实现列表项中滑动的菜单
 */
public interface SwipeMenuCreator {
    /**
     * Implementations fill the given menu in place; nothing is returned.
     */
    void create(SwipeMenu menu);
}
