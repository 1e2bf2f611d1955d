/*
 * View that owns an ordered list of layers, draws each one whose isDrawn accepts the current
 * state, and redraws on the schedule set by setRefreshRate. Fixed-rate refreshes run through one
 * self-reposting Runnable aligned to the clock. The fastest rate instead asks for a new frame at
 * the end of every draw.
 */
package co.caldevo.library.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.activities.AnotherWatchFaceActivity.RefreshRate;
import co.caldevo.library.ui.activities.AnotherWatchFaceActivity.WatchState;
import co.caldevo.library.ui.views.layers.BasicLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its layers in the order they were added, and redraws at the set refresh rate. The face is
 * ON when it opens.
 */
public class WatchFaceView extends View implements WatchFace {
    private final List<BasicLayer> mLayers = new ArrayList<>();
    private final PointF mCenter = new PointF();
    private WatchState mWatchState = WatchState.ON;
    private RefreshRate mRefreshRate = RefreshRate.NEVER;

    /**
     * Redraws and then posts itself again, forming the chain that scheduleRefresh starts and
     * stops.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            invalidate();
            scheduleRefresh();
        }
    };

    public WatchFaceView(Context context) {
        super(context);
    }

    @Override
    public void addLayer(BasicLayer layer) {
        // init runs before the layer joins the list, so the layer can use the face before its
        // first draw.
        layer.init(this);
        mLayers.add(layer);
    }

    @Override
    public void invalidateWatchFace() {
        invalidate();
    }

    @Override
    public WatchState getWatchState() {
        return mWatchState;
    }

    public void setWatchState(WatchState watchState) {
        mWatchState = watchState;
        // A state change needs a redraw because layers choose colours, drawables and visibility
        // from it.
        invalidate();
    }

    public void setRefreshRate(RefreshRate refreshRate) {
        mRefreshRate = refreshRate;
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Dropping any pending refresh first keeps a single chain running when the rate changes.
        removeCallbacks(mRefresh);
        long now = System.currentTimeMillis();
        switch (mRefreshRate) {
            case FASTEST:
                invalidate();
                break;
            case ONCE_PER_SECOND:
                // Aligns to the next whole second: when now % 1000 is 250, the refresh fires 750
                // ms later.
                postDelayed(mRefresh, 1000 - now % 1000);
                break;
            case ONCE_PER_MINUTE:
                // The same alignment for minutes: at 45 s past the minute, the refresh fires 15 s
                // later.
                postDelayed(mRefresh, 60000 - now % 60000);
                break;
            // NEVER posts nothing, so the chain stays stopped.
            default:
                break;
        }
    }

    @Override
    public ScaledDrawable getScaledDrawable() {
        return ScaledDrawable.getInstance(getContext());
    }

    @Override
    public PointF getWatchFaceCenter() {
        // One PointF is reused and overwritten on every call, so a caller should not keep it.
        mCenter.set(getWidth() / 2f, getHeight() / 2f);
        return mCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (BasicLayer layer : mLayers) {
            if (layer.isDrawn(mWatchState)) {
                // Saving and restoring around each layer stops one layer's translate and rotate
                // from shifting the next layer.
                int saveCount = canvas.save();
                layer.onDraw(this, canvas);
                canvas.restoreToCount(saveCount);
            }
        }
        // At the fastest rate, each frame asks for the next one.
        if (mRefreshRate == RefreshRate.FASTEST) {
            postInvalidateOnAnimation();
        }
    }
}
