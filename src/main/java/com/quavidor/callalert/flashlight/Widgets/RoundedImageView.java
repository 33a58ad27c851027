/*
 * Draws the image inside a circular clip. Each onDraw builds a circle centred in the view with a
 * radius of half the shorter side, clips the canvas to it, lets the base ImageView draw, then
 * restores the canvas.
 */
package com.quavidor.callalert.flashlight.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its image clipped to the largest circle that fits the view.
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A zero-size view has nothing to clip, so nothing is drawn at all.
        if (w == 0 || h == 0) {
            return;
        }
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Keeping the save count lets restoreToCount drop the clip in one step, at whatever save
        // depth super.onDraw leaves.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
