/*
 * Stacks a two-column HeaderGridView inside a SwipeRefreshLayout and lays a hidden ProgressBar
 * over both at the bottom centre, all built in code in the constructor. Callers reach the grid and
 * the refresh layout through the getters or through the pass-through setters. The load-more path
 * runs from the grid's scroll callback to the PullRefreshListener. The progress bar's visibility
 * is the only state that gates this path, so showMoreProgress and hideMoreProgress bracket each
 * load.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.widget.PullRefreshListener;

/**
 * A two-column grid with header rows, pulled down to refresh, that asks for more items when it
 * is scrolled to its end and shows a progress bar at its foot while they come.
 */
public class SuperHeaderGridview extends FrameLayout {
    private final SwipeRefreshLayout swipeToRefresh;
    private final HeaderGridView list;
    private final ProgressBar moreProgress;

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        list = new HeaderGridView(context);
        list.setNumColumns(2);
        swipeToRefresh.addView(list, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        // Added after the refresh layout, so it is drawn on top of the grid's last rows.
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public HeaderGridView getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        swipeToRefresh.setColorSchemeColors(color1, color2, color3, color4);
    }

    /**
     * The listener is asked for more once the last cell is within itemsLeft of the end, with the
     * number of cells in the grid.
     */
    public void setupMoreListener(final PullRefreshListener listener, final int itemsLeft) {
        // Replaces any scroll listener set on the grid before, since an AbsListView holds only
        // one.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the bar shows, a load is under way, so the many scroll callbacks don't ask
                // again until hideMoreProgress runs. A callback with no visible cells, from an
                // empty grid or one not yet laid out, is ignored.
                if (moreProgress.getVisibility() == VISIBLE || visibleItemCount == 0) {
                    return;
                }
                // Counts the cells past the last visible one: with total 40, first 30 and visible
                // 8, 2 are left, so with itemsLeft 5 the listener gets 40. With itemsLeft 0 it
                // never fires.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) < itemsLeft) {
                    listener.onLoadMore(totalItemCount, 0, 0);
                }
            }
        });
    }

    public void showMoreProgress() {
        moreProgress.setVisibility(VISIBLE);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(GONE);
    }
}
