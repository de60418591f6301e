/*
 * Renders one glyph of an icon font as a Drawable. setIcon picks the character and loads its font,
 * setIconColor sets the paint colour, and draw sizes the text to the bounds' height and centres
 * it. Each font's raw resource is copied to a cache file once and read from that file afterwards.
 * Until setIcon is called the text is empty and nothing is drawn.
 */
package com.elrotia.android.iconicdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.elrotia.android.iconicdroid.icon.Icon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws an icon's character in its icon font, centred and sized to the drawable's bounds.
 */
public class IconicFontDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public IconicFontDrawable(Context context) {
        this.context = context;
        // Centre alignment makes the x given to drawText the glyph's horizontal middle, so draw
        // can pass the bounds' centre directly.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIcon(Icon icon) {
        text = String.valueOf(icon.getIconUtfValue());
        paint.setTypeface(loadTypeface(icon.getFontResId()));
        invalidateSelf();
    }

    public void setIconColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * A font in raw resources is copied once to the cache directory, since a Typeface is made
     * from a file.
     */
    private Typeface loadTypeface(int fontResId) {
        // The file name is keyed by resource id, so later icons from the same font reuse the file
        // already written.
        File file = new File(context.getCacheDir(), "iconicfont_" + fontResId + ".ttf");
        try {
            if (!file.exists()) {
                InputStream in = context.getResources().openRawResource(fontResId);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns no more bytes.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            }
            return Typeface.createFromFile(file);
        } catch (Exception e) {
            // Any I/O or font error falls back to the default typeface, so the character is drawn
            // without the icon font instead of throwing.
            return Typeface.DEFAULT;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setTextSize(bounds.height());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so their half-sum is the offset from the
        // glyph's vertical middle to the baseline. For example, centre 50, ascent -40 and descent
        // 10 give a baseline of 50 - (-15) = 65.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colour, since anti-aliased glyph edges are partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
