// Stand-in for the recyclerview-fastscroll library's FastScroller: draws no handle.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A fast-scroll strip for layouts. It draws no handle or bubble, so the settings are not kept;
 * the list scrolls by its own gestures.
 */
public class FastScroller extends LinearLayout {

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleColor(int color) {
    }

    public void setHandleColor(int color) {
    }

    public void setBubbleTextAppearance(int textAppearanceResourceId) {
    }

    /**
     * The list is ignored here, unlike the library, which attaches to it and moves a handle with
     * it.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
    }
}
