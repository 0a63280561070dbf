/*
 * Single callback that carries the list's size and its paging position for loading the next page.
 */
package app.widget;

/**
 * Asked for more items when a list is scrolled to its end.
 */
public interface PullRefreshListener {
    void onLoadMore(int listSize, int totalPage, int currentPage);
}
