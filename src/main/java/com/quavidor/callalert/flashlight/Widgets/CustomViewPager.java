/*
 * A ViewPager that ignores touch drags while paging is disabled. The flag is read on every event,
 * so toggling it takes effect even in the middle of a gesture.
 */
package com.quavidor.callalert.flashlight.Widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, so pages change only from code (tabs).
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false ignores every touch swipe; setCurrentItem still works.
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The order of the && matters: when paging is disabled, the pager's own handler never sees
        // the event, so its drag state is not updated.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so it passes back to the parent view.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
