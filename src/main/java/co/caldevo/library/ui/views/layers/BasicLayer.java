/*
 * Base for every layer. WatchFaceView calls init once when the layer is added; before each frame
 * it checks isDrawn and then calls onDraw. Subclasses extend onDraw by calling super first, so
 * they draw into the already moved canvas.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;

import co.caldevo.library.ui.activities.AnotherWatchFaceActivity.WatchState;
import co.caldevo.library.ui.views.WatchFace;

/**
 * One layer of the face, placed by fractions of the face's width and height (the centre unless
 * set). Layers draw around the face centre; onDraw moves the canvas so that the centre falls on
 * the layer's position.
 */
public abstract class BasicLayer {
    private boolean mVisible = true;
    private boolean mHideWhenNotActive;
    private float mPositionX = 0.5f;
    private float mPositionY = 0.5f;

    public void init(WatchFace watchFace) {
    }

    public void onDraw(WatchFace watchFace, Canvas canvas) {
        PointF center = watchFace.getWatchFaceCenter();
        // Fractions become offsets from the centre: on a 320-wide face (centre x 160), x 0.5 moves
        // nothing and x 0.75 moves (1.5 - 1) × 160 = 80 pixels right.
        canvas.translate((mPositionX * 2 - 1) * center.x, (mPositionY * 2 - 1) * center.y);
    }

    /**
     * A layer that hides when not active is drawn only while the face is ON.
     */
    public boolean isDrawn(WatchState watchState) {
        // A layer hidden with setVisible(false) is never drawn, whatever the state.
        return mVisible && (watchState == WatchState.ON || !mHideWhenNotActive);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setHideWhenNotActive(boolean hideWhenNotActive) {
        mHideWhenNotActive = hideWhenNotActive;
    }

    public void setPosition(float x, float y) {
        mPositionX = x;
        mPositionY = y;
    }

    public void setPositionY(float y) {
        mPositionY = y;
    }
}
