/*
 * Layer that draws one of two drawables at its intrinsic size, after the base class has moved the
 * canvas, turned by getRotation for the current time; the hand layers override getRotation.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.activities.AnotherWatchFaceActivity.WatchState;
import co.caldevo.library.ui.views.WatchFace;

import java.util.Calendar;

/**
 * A drawable centred on the layer's position: the active one while the face is ON, the dimmed one
 * otherwise; a null drawable draws nothing.
 */
public class DrawableLayer extends BasicLayer {
    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;

    public void setActiveDrawable(Drawable activeDrawable) {
        mActiveDrawable = activeDrawable;
    }

    public void setDimmedDrawable(Drawable dimmedDrawable) {
        mDimmedDrawable = dimmedDrawable;
    }

    /**
     * Degrees clockwise that the drawable is turned about the face centre.
     */
    protected float getRotation(Calendar now) {
        return 0;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        // The translate comes first, so the rotation below turns about the layer's position, which
        // is the face centre only at the default position.
        super.onDraw(watchFace, canvas);
        Drawable drawable = watchFace.getWatchState() == WatchState.ON ? mActiveDrawable : mDimmedDrawable;
        if (drawable == null) {
            return;
        }
        PointF center = watchFace.getWatchFaceCenter();
        // A new Calendar is taken at every draw, so the angle follows the wall clock.
        canvas.rotate(getRotation(Calendar.getInstance()), center.x, center.y);
        // Centres the drawable: a 100 by 40 drawable with centre (160, 160) gets left 110 and top
        // 140.
        int left = Math.round(center.x - drawable.getIntrinsicWidth() / 2f);
        int top = Math.round(center.y - drawable.getIntrinsicHeight() / 2f);
        drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
        drawable.draw(canvas);
    }
}
