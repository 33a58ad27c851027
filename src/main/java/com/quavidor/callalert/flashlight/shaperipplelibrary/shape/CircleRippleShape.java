/*
 * Draws one ripple ring as a circle at the given centre and radius; the paint passed in decides
 * whether it is filled or outlined.
 */
package com.quavidor.callalert.flashlight.shaperipplelibrary.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The shape of one ripple ring in ShapeRipple: a circle.
 */
public class CircleRippleShape {

    /**
     * Draws the ring centred on (x, y) at the given radius with paint's colour and style.
     */
    public void draw(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
