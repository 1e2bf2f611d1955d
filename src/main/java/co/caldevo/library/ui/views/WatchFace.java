/*
 * Interface through which layers reach the face they are drawn on: its context, its state, scaled
 * drawables, its centre, and a way to ask for a redraw. WatchFaceView implements it.
 */
package co.caldevo.library.ui.views;

import android.content.Context;
import android.graphics.PointF;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.activities.AnotherWatchFaceActivity;
import co.caldevo.library.ui.views.layers.BasicLayer;

/**
 * The face that layers are added to and drawn on.
 */
public interface WatchFace {
    Context getContext();

    /**
     * Calls the layer's init and draws it above the layers added before it.
     */
    void addLayer(BasicLayer layer);

    void invalidateWatchFace();

    AnotherWatchFaceActivity.WatchState getWatchState();

    ScaledDrawable getScaledDrawable();

    PointF getWatchFaceCenter();
}
