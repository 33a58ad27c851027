// Stand-in for superslim's LinearSLM (obfuscated as b_2): the id of the linear section layout.
package com.tonicartos.superslim;

/**
 * Holds the id that rows pass to {@link GridSLM.LayoutParams#c(int)} to ask for a plain list
 * section.
 */
public final class b_2 {
    /** Section layout id of a linear (one row after another) section. */
    public static final int a = 1;

    private b_2() {
    }
}
