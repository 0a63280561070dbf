/*
 * setTags builds one TextView per tag, and this view places them itself. onMeasure and onLayout
 * walk the children with the same wrapping rule, so the two must stay in step. Each tag's click
 * handler holds its position and reads the listener field only when tapped, so a listener set
 * after setTags still gets the calls.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Tags as small labels, side by side, going on to the next line when a line is full. A tap on a
 * tag tells the listener its index.
 */
public class TagCloudView extends ViewGroup {
    private OnTagClickListener onTagClickListener;
    private final int gap;

    public interface OnTagClickListener {
        void onTagClick(int index);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, used between tags, between lines and for the tags' padding.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setTags(List<String> tags, int backgroundRes) {
        // The old tags are removed first, so a second call replaces the set rather than adding to
        // it.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            // Java lambdas and inner classes can't capture the changing loop counter, so each
            // handler keeps its own copy.
            final int index = i;
            TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            tag.setBackgroundResource(backgroundRes);
            tag.setPadding(gap * 2, gap, gap * 2, gap);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(index);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is capped at the row width, so a tag wider than the row is squeezed to
            // fit. The height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A line wraps only when it already holds a tag, so the first tag of a line is always
            // placed. With a width of 300 px and a gap of 18, tags 100 wide end at x 118 and 236,
            // and the third wraps because 236 + 100 > 300.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The mode of the width spec is ignored, and with no tags the height is 0.
        setMeasuredDimension(width, y + lineHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Uses the same test as onMeasure, with the width given to layout and the sizes
            // measured there.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
