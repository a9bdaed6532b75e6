/*
 * Inline image span for the screen-cast icon that holds its drawable only through a weak
 * reference. Whenever the old drawable has been collected, it fetches a fresh one from
 * ImageSpan.getDrawable. getSize reports the drawable's width together with the paint's own font
 * metrics, and draw positions the image relative to the line's bottom.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.obridex.androidservice.R;

import java.lang.ref.WeakReference;

public final class RecyclableImageSpan extends ImageSpan {
    /**
     * The garbage collector may clear this once nothing else holds the drawable. Both draw and
     * getSize refill it when it is null or cleared.
     */
    public WeakReference<Drawable> drawableRef;

    public RecyclableImageSpan(Context context) {
        super(context, R.drawable.android_screen_cast_icon);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint p) {
        WeakReference weakReference = drawableRef;
        Drawable drawable = weakReference != null ? (Drawable) weakReference.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        canvas.save();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // The arithmetic is done in integers before the cast. With intrinsic height 48, descent 10
        // and ascent -40, this gives (48 - 10 - 40) / 2 = -1. The image is then shifted further by
        // bottom minus the bottom of its bounds.
        float dy = (float) (((intrinsicHeight - p.getFontMetricsInt().descent) + p.getFontMetricsInt().ascent) / 2);
        Rect bounds = drawable.getBounds();
        canvas.translate(x, dy + ((float) (bottom - bounds.bottom)));
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint p, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        WeakReference weakReference = drawableRef;
        Drawable drawable = weakReference != null ? (Drawable) weakReference.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        // Width is the right edge of the drawable's bounds. Copying the paint's metrics into fm
        // keeps the line height that of the text rather than that of the image.
        int width = drawable.getBounds().right;
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = p.getFontMetricsInt();
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.top = fontMetricsInt.top;
            fm.bottom = fontMetricsInt.bottom;
        }
        return width;
    }
}
