/*
 * A text view whose font is set from code, from a file under assets, through setFont.
 */
package com.quavidor.callalert.flashlight.Widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;

/**
 * TextView that takes its typeface from a font file in the assets.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * assetPath is relative to the assets folder, e.g. "fonts/montserrat_light.otf". A missing
     * font leaves the current typeface.
     */
    public void setFont(String assetPath) {
        try {
            // createFromAsset throws a RuntimeException for a missing or unreadable file; catching
            // it keeps the previous typeface.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
