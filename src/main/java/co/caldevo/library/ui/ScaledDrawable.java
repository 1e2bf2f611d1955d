/*
 * Singleton that loads bitmap resources and resizes them by one factor for the whole screen: the
 * shorter screen side divided by 320. Layers get it through WatchFace.getScaledDrawable with any
 * context, and the instance is tied to that context's application context.
 */
package co.caldevo.library.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import co.caldevo.simplistics.watch.face.wear.R;

/**
 * Drawables scaled to the screen: every position and size is given for a face 320 pixels across.
 */
public class ScaledDrawable {
    private static final float BASE_SIZE = 320;

    private static ScaledDrawable sInstance;

    private final Context mContext;
    private final float mScale;

    private ScaledDrawable(Context context) {
        mContext = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Using the shorter side keeps drawables inside a non-square screen; a 400 by 400 screen
        // gives 1.25, a 280 by 280 one 0.875.
        mScale = Math.min(metrics.widthPixels, metrics.heightPixels) / BASE_SIZE;
    }

    /**
     * One for the application, and so for the process.
     */
    public static synchronized ScaledDrawable getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the cached instance, so the scale is worked out
        // again.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new ScaledDrawable(application);
        }
        return sInstance;
    }

    public float getScale() {
        return mScale;
    }

    public Drawable getScaledDrawable(int resId) {
        Resources resources = mContext.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // Filtering is on for smoother resizing; an 80-pixel-wide bitmap becomes 100 pixels at
        // scale 1.25 and 70 pixels at 0.875.
        return new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * mScale), Math.round(bitmap.getHeight() * mScale), true));
    }

    public Drawable getIcWatch() {
        return getScaledDrawable(R.drawable.ic_watch);
    }
}
