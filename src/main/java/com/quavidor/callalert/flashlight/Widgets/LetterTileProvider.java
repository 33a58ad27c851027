/*
 * Builds three kinds of avatar bitmap, all made by createTile, which uses the default size for any
 * dimension of 0 or less. Text tiles share one Paint and one bounds Rect that change on every
 * draw, so a single provider should not be used from several threads at once. The colours are
 * loaded once in the constructor, and pickColor maps each key onto them so a contact keeps its
 * colour.
 */
package com.quavidor.callalert.flashlight.Widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.quavidor.callalert.flashlight.R;

/**
 * Draws square avatar bitmaps for contacts without a photo: initials on a colour from
 * R.array.letter_tile_colors picked by a key, a '#' tile for bare numbers, and an icon on a given
 * colour. A width or height of 0 or less means R.dimen.letter_tile_size.
 */
public class LetterTileProvider {
    private static final String NUMBER_MARK = "#";

    private final int[] tileColors;
    private final int defaultSize;
    private final Paint textPaint = new Paint();
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect textBounds = new Rect();

    public LetterTileProvider(Context context) {
        Resources res = context.getResources();
        TypedArray colors = res.obtainTypedArray(R.array.letter_tile_colors);
        tileColors = new int[colors.length()];
        for (int i = 0; i < tileColors.length; i++) {
            // A missing or unreadable entry falls back to dark grey instead of failing.
            tileColors[i] = colors.getColor(i, Color.DKGRAY);
        }
        // recycle() returns the TypedArray to the system, so it must not be read after this line.
        colors.recycle();
        defaultSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);

        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    /**
     * Initials tile: letters upper-cased (callers pass one or two initials, or "##") centred on the
     * key's colour.
     */
    public Bitmap getLetterTile(String letters, String key, int width, int height) {
        // Trimming comes first, so "  ab " gives "AB", and null gives an empty text and a plain
        // colour tile. toUpperCase() uses the default locale.
        String text = letters == null ? "" : letters.trim().toUpperCase();
        if (text.length() > 2) {
            text = text.substring(0, 2);
        }
        return drawTextTile(text, pickColor(key), width, height);
    }

    /**
     * Tile for a caller known only by number: a '#' mark on the key's colour.
     */
    public Bitmap getNumberTile(String key, int width, int height) {
        return drawTextTile(NUMBER_MARK, pickColor(key), width, height);
    }

    /**
     * Icon tile: the icon scaled to 60% of the tile, centred on color. A null icon leaves a plain
     * colour tile.
     */
    public Bitmap getIconTile(int width, int height, int color, Bitmap icon) {
        Bitmap tile = createTile(width, height);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(color);
        if (icon != null) {
            // Example: a 100x80 tile gives side 48, so a 24x12 icon scales by 2 to 48x24 and is
            // placed at left 26, top 28.
            float side = Math.min(tile.getWidth(), tile.getHeight()) * 0.6f;
            float scale = side / Math.max(icon.getWidth(), icon.getHeight());
            float w = icon.getWidth() * scale;
            float h = icon.getHeight() * scale;
            float left = (tile.getWidth() - w) / 2f;
            float top = (tile.getHeight() - h) / 2f;
            // A null source rect draws the whole icon into the destination, and iconPaint's filter
            // flag smooths the scaling.
            canvas.drawBitmap(icon, null, new RectF(left, top, left + w, top + h), iconPaint);
        }
        return tile;
    }

    private Bitmap drawTextTile(String text, int color, int width, int height) {
        Bitmap tile = createTile(width, height);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(color);
        if (text.length() > 0) {
            // The text height is half the shorter side of the tile.
            textPaint.setTextSize(Math.min(tile.getWidth(), tile.getHeight()) * 0.5f);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // drawText positions text by its baseline. Subtracting exactCenterY, which is negative
            // for glyphs above the baseline, puts the glyphs' visual centre on the tile centre
            // whatever the letters are.
            canvas.drawText(text, tile.getWidth() / 2f,
                    tile.getHeight() / 2f - textBounds.exactCenterY(), textPaint);
        }
        return tile;
    }

    private Bitmap createTile(int width, int height) {
        int w = width > 0 ? width : defaultSize;
        int h = height > 0 ? height : defaultSize;
        // ARGB_8888 takes 4 bytes per pixel, so a 160x160 tile costs 102,400 bytes.
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * The same key always gets the same colour.
     */
    private int pickColor(String key) {
        if (tileColors.length == 0) {
            return Color.DKGRAY;
        }
        // A null key hashes to 0, so it always gets the first colour.
        int hash = key == null ? 0 : key.hashCode();
        // Masking with Integer.MAX_VALUE clears the sign bit, so a negative hash still gives an
        // index in range. Example: hash -7 becomes 2147483641, which mod 5 is 1.
        return tileColors[(hash & Integer.MAX_VALUE) % tileColors.length];
    }
}
