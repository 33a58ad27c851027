// Stand-in for the recyclerview-fastscroll library's FastScroller: keeps its settings, draws no handle.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A fast-scroll strip for layouts. It keeps the colours, the bubble text style and the list it
 * belongs to; the list scrolls by its own gestures.
 */
public class FastScroller extends LinearLayout {
    private int bubbleColor;
    private int handleColor;
    private int bubbleTextAppearance;
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
    }

    public void setHandleColor(int color) {
        handleColor = color;
    }

    public void setBubbleTextAppearance(int textAppearanceResourceId) {
        bubbleTextAppearance = textAppearanceResourceId;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
