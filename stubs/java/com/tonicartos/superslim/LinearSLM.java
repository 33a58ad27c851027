// Stand-in for superslim's LinearSLM: the id of the linear section layout.
package com.tonicartos.superslim;

/**
 * Holds the id that rows pass to {@link GridSLM.LayoutParams#setSlm(int)} to ask for a plain list
 * section.
 */
public final class LinearSLM {
    /** Section layout id of a linear (one row after another) section. */
    public static final int ID = 1;

    private LinearSLM() {
    }
}
