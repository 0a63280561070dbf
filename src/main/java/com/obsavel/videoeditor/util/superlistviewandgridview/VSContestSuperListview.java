/*
 * Wraps a plain ListView in a SwipeRefreshLayout, both built in code and filling the frame.
 * Callers can only set the adapter and the spinner colours, as no refresh listener or list
 * accessor is exposed.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list that can be pulled down to refresh.
 */
public class VSContestSuperListview extends FrameLayout {
    private final SwipeRefreshLayout swipeToRefresh;
    private final ListView list;

    public VSContestSuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeToRefresh = new SwipeRefreshLayout(context);
        list = new ListView(context);
        // The list is the refresh layout's only child, the view whose scroll position decides when
        // a pull can start a refresh.
        swipeToRefresh.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setRefreshingColor(int color1, int color2, int color3, int color4) {
        swipeToRefresh.setColorSchemeColors(color1, color2, color3, color4);
    }
}
