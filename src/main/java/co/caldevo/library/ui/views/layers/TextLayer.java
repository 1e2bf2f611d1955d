/*
 * Base for text layers: after the base class moves the canvas, onDraw sets the shared Paint's
 * colour for the face state and draws getText's result, centred horizontally, at the face centre.
 * Subclasses only supply getText, which gets a new Calendar at every draw.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import co.caldevo.library.ui.activities.AnotherWatchFaceActivity.WatchState;
import co.caldevo.library.ui.views.WatchFace;

import java.util.Calendar;

/**
 * A line of text centred on the layer's position: its baseline there when anchored to the
 * baseline, else its middle.
 */
public abstract class TextLayer extends BasicLayer {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mActiveColor = Color.WHITE;
    /**
     * Both defaults are white, so without setDimmedColor the text looks the same in both states.
     */
    private int mDimmedColor = Color.WHITE;
    private boolean mBaseLineAnchor;

    public TextLayer() {
        // Centre alignment makes the x given to drawText the middle of the text.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected abstract String getText(Calendar now);

    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    public void setActiveColor(int activeColor) {
        mActiveColor = activeColor;
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedColor = dimmedColor;
    }

    public void setBaseLineAnchor(boolean baseLineAnchor) {
        mBaseLineAnchor = baseLineAnchor;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        PointF center = watchFace.getWatchFaceCenter();
        mPaint.setColor(watchFace.getWatchState() == WatchState.ON ? mActiveColor : mDimmedColor);
        // ascent is negative, so for ascent -30 and descent 8 the baseline goes 11 pixels below
        // the centre, which puts the middle of the glyph box on the centre.
        float y = mBaseLineAnchor ? center.y : center.y - (mPaint.ascent() + mPaint.descent()) / 2;
        canvas.drawText(getText(Calendar.getInstance()), center.x, y, mPaint);
    }
}
