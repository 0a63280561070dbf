/*
 * Wraps the caller's adapter in HeaderAdapter whenever there are headers, which shifts every item
 * position by the header cells in front of it. setAdapter keeps the caller's adapter in items, and
 * addHeaderView calls setAdapter again, so a header takes effect whether it is added before or
 * after the adapter. The wrapper forwards the items' change notifications to the grid and answers
 * for header positions itself.
 */
package com.obsavel.videoeditor.util.superlistviewandgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header views above its items. Each header takes a whole row: its first cell holds
 * the header at the grid's full width, the row's other cells are empty. So with two columns, one
 * header puts the first item at position 2.
 */
public class HeaderGridView extends GridView {
    private final List<View> headers = new ArrayList<>();
    private ListAdapter items;

    public HeaderGridView(Context context) {
        super(context);
    }

    public void addHeaderView(View header) {
        headers.add(header);
        if (items != null) {
            // Rebuilds the wrapper so the new header's row is counted; with no adapter yet, the
            // header waits for setAdapter.
            setAdapter(items);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        items = adapter;
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter());
    }

    private int columns() {
        // At least 1, so the divisions and remainders in getView never divide by zero.
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {
        HeaderAdapter() {
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // Two headers in three columns take 6 cells, so item 0 sits at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked or selected.
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE keeps header cells out of view recycling, so a header row is never handed to
            // the items' adapter as a convertView.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_IGNORE : items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            // Position 4 with 3 columns belongs to header 1 (4 / 3), and because 4 % 3 is 1 it
            // becomes an empty filler cell.
            final View header = headers.get(position / columns());
            if (position % columns() != 0) {
                return new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Takes the header's last measured height so the row's other cells line up
                        // with it.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
            }
            FrameLayout row = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Measures the first cell at the grid's full inner width, wider than one
                    // column, so the header spans the whole row.
                    int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            // A view can have only one parent, and each call builds a new frame, so the header is
            // detached from the previous frame first.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            row.addView(header);
            return row;
        }
    }
}
