/*
 * Animates three filled circles growing from the view's centre. One infinite, linear ValueAnimator
 * runs a progress value from 0 to 1 every 2.4 s. Each update gives every ring its own
 * phase-shifted fraction, stores it, and recolours a ring when it wraps. onDraw scales radius by
 * that fraction and alpha by its complement, and hands the drawing to the CircleRippleShape. The
 * animator field doubles as the running flag: it is non-null only between startRipple and
 * stopRipple.
 */
package com.quavidor.callalert.flashlight.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.quavidor.callalert.flashlight.shaperipplelibrary.shape.CircleRippleShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Rings that grow from the view's centre to its edge and fade out, a few at a time, from
 * startRipple until stopRipple. With random colours on, each ring takes a colour from the list
 * every time it starts again from the centre.
 */
public class ShapeRipple extends View {
    private static final int RING_COUNT = 3;
    private static final long CYCLE_MILLIS = 2400;
    private static final int DEFAULT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Per ring, progress through the current cycle in 0..1. A value of -1 marks a ring with no
     * frame yet; onDraw skips it, and it is recoloured on its first update.
     */
    private final float[] ringFractions = new float[RING_COUNT];
    /**
     * Per-ring colour, chosen again each time that ring restarts at the centre.
     */
    private final int[] ringColors = new int[RING_COUNT];
    private CircleRippleShape rippleShape = new CircleRippleShape();
    private List<Integer> randomColors = new ArrayList<Integer>();
    private boolean randomColorEnabled;
    private ValueAnimator animator;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < RING_COUNT; i++) {
            ringColors[i] = DEFAULT_COLOR;
            ringFractions[i] = -1f;
        }
    }

    public void setRippleShape(CircleRippleShape shape) {
        if (shape != null) {
            rippleShape = shape;
        }
    }

    public void setEnableRandomColor(boolean enabled) {
        randomColorEnabled = enabled;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        // The list is copied, so later changes to the caller's list do not reach the view. Null
        // clears the choices, and every ring then falls back to white.
        randomColors = colors == null ? new ArrayList<Integer>() : new ArrayList<Integer>(colors);
    }

    /**
     * Starts the rings; does nothing if they are already running.
     */
    public void startRipple() {
        if (animator != null) {
            return;
        }
        for (int i = 0; i < RING_COUNT; i++) {
            ringFractions[i] = -1f;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                for (int i = 0; i < RING_COUNT; i++) {
                    // rings are spread evenly over one cycle
                    float fraction = (progress + (float) i / RING_COUNT) % 1f;
                    // A fraction smaller than last frame's means the ring wrapped from 1 back to
                    // the centre, and a negative stored value means this is its first frame.
                    // Example with 3 rings: at progress 0.7, ring 1 is at (0.7 + 0.333) % 1 =
                    // 0.033. It was near 0.99 the frame before, so it takes a new colour.
                    if (fraction < ringFractions[i] || ringFractions[i] < 0f) {
                        ringColors[i] = nextColor();
                    }
                    ringFractions[i] = fraction;
                }
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the rings and clears them from the view.
     */
    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets startRipple run again and makes onDraw draw nothing.
            animator = null;
        }
        for (int i = 0; i < RING_COUNT; i++) {
            ringFractions[i] = -1f;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the infinite animator so it stops invalidating a view that is no longer attached.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            float fraction = ringFractions[i];
            if (fraction < 0f) {
                continue;
            }
            paint.setColor(ringColors[i]);
            // Fades as the ring grows. At fraction 0.25, an opaque colour (alpha 255) is drawn at
            // alpha 191, with a radius of a quarter of maxRadius.
            paint.setAlpha((int) (Color.alpha(ringColors[i]) * (1f - fraction)));
            rippleShape.draw(canvas, cx, cy, maxRadius * fraction, paint);
        }
    }

    private int nextColor() {
        // If random colours are off, or the list is empty, every ring is white.
        if (randomColorEnabled && !randomColors.isEmpty()) {
            return randomColors.get(random.nextInt(randomColors.size()));
        }
        return DEFAULT_COLOR;
    }
}
