// Stand-in for superslim's GridSLM: the grid section id and the per-row layout params.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Grid section of superslim. Here it only names the grid section id and carries the row params;
 * {@link LayoutManager} lays every row out full width, one below the other.
 */
public final class GridSLM {
    /** Section layout id of a grid section. */
    public static final int ID = 2;

    private GridSLM() {
    }

    /**
     * Row params: header display flags and header margin flags. The section layout id, column
     * width and section header position are taken and not kept, as every row is laid out alike.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        private static final int HEADER_INLINE = 0x01;
        private static final int HEADER_OVERLAY = 0x08;

        /** Header display flags: 0x01 inline, 0x08 overlay, 0x10 sticky. */
        public int headerDisplay = HEADER_INLINE;
        /** Whether the header's start margin is worked out automatically. */
        public boolean headerStartMarginIsAuto = true;
        /** Whether the header's end margin is worked out automatically. */
        public boolean headerEndMarginIsAuto = true;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /** Returns these params if they already are row params, else row params copied from them. */
        public static LayoutParams from(ViewGroup.LayoutParams params) {
            if (params == null) {
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (params instanceof LayoutParams) {
                return (LayoutParams) params;
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) params);
            }
            return new LayoutParams(params);
        }

        /** Whether the header sits inline, above its section's rows. */
        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        /** Whether the header is drawn over its section's rows. */
        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        /** Sets the column width in pixels. */
        public void setColumnWidth(int width) {
        }

        /** Sets the adapter position of the first row (the header) of this row's section. */
        public void setFirstPosition(int position) {
        }

        /** Sets the section layout id ({@link GridSLM#ID} or {@link LinearSLM#ID}). */
        public void setSlm(int id) {
        }
    }
}
