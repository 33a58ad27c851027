/*
 * Turns touch drags into a rotation angle and an integer step count. Each move adds the change in
 * the touch's angle around the centre to rotation, which onDraw uses to spin the ticks and knob.
 * position follows rotation rounded to the nearest step, and the listener hears about each step,
 * each move and the end of the drag. rotation and position carry over from one drag to the next,
 * since nothing resets them.
 */
package com.quavidor.callalert.flashlight.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial the user turns by dragging around its centre. Every STEP_DEGREES of turn is one position:
 * clockwise counts up, anticlockwise down, with no limit either way, so positions may be negative.
 * The offset reported with each position is the total turn in degrees.
 */
public class Wheel extends View {
    private static final int TICK_COUNT = 20;
    /**
     * 360 / 20 = 18 degrees per step, the same spacing as the drawn ticks.
     */
    private static final float STEP_DEGREES = 360f / TICK_COUNT;

    /**
     * Told about every move (onScroll), every position passed (onPositionChanged, once per step
     * even when a fast drag jumps several) and the end of a drag (onScrollFinished).
     */
    public interface WheelScrollListener {
        void onPositionChanged(Wheel wheel, float offset, int position);

        void onScroll(Wheel wheel, float offset, int position);

        void onScrollFinished(Wheel wheel, float offset, int position);
    }

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelScrollListener listener;
    /**
     * Total turn in degrees since the view was created, with no bound. It is positive clockwise
     * because screen y grows downward.
     */
    private float rotation;
    private int position;
    /**
     * Angle of the previous touch point, so each move adds only the change since then.
     */
    private float lastTouchAngle;

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(2 * density);
        rimPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(1.5f * density);
        tickPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnScrollListener(WheelScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller padded side, minus the rim's stroke width, so the rim stays inside the
        // view. Example: a 200 px square with no padding at density 2 gives 100 - 4 = 96.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - rimPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, rimPaint);
        canvas.save();
        // Rotating the canvas rather than the geometry turns all ticks and the knob together. The
        // save/restore pair keeps the rim unrotated and leaves the canvas as it was.
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < TICK_COUNT; i++) {
            canvas.drawLine(cx, cy - radius, cx, cy - radius * 0.8f, tickPaint);
            // Each tick is drawn at the top and then the canvas turns one step, so the 20 ticks
            // fill the circle.
            canvas.rotate(STEP_DEGREES, cx, cy);
        }
        canvas.drawCircle(cx, cy - radius * 0.6f, radius * 0.12f, knobPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = angleOf(event.getX(), event.getY());
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = angleOf(event.getX(), event.getY());
                float delta = angle - lastTouchAngle;
                // take the short way round when the angle wraps past +-180
                if (delta > 180f) {
                    // Example: moving from 170 to -170 gives a raw delta of -340, which becomes
                    // +20, a small clockwise turn.
                    delta -= 360f;
                } else if (delta < -180f) {
                    delta += 360f;
                }
                lastTouchAngle = angle;
                rotation += delta;
                invalidate();
                // Nearest whole step. A rotation of 27 gives 1.5, which Math.round makes 2. A
                // rotation of -27 gives -1.5, which rounds up to -1.
                int target = Math.round(rotation / STEP_DEGREES);
                // Moves one step at a time, so a fast drag from position 0 to 3 still reports 1, 2
                // and 3, each with the current rotation.
                while (position != target) {
                    position += target > position ? 1 : -1;
                    if (listener != null) {
                        listener.onPositionChanged(this, rotation, position);
                    }
                }
                if (listener != null) {
                    listener.onScroll(this, rotation, position);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onScrollFinished(this, rotation, position);
                }
                return true;
            default:
                // Other actions, such as a second pointer going down, get the default View
                // handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Degrees clockwise from the x axis around the view's centre, in -180..180.
     */
    private float angleOf(float x, float y) {
        // atan2 of the offset from the centre; since screen y points down, rising angles run
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }
}
