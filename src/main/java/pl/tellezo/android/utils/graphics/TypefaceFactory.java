/*
 * Process-wide cache of typefaces loaded from the app's assets, keyed by asset path.
 */
package pl.tellezo.android.utils.graphics;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each made once per path.
 */
public final class TypefaceFactory {
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TypefaceFactory() {
    }

    public static synchronized Typeface get(Context context, String path) {
        Typeface typeface = sTypefaces.get(path);
        if (typeface == null) {
            // The context matters only on the first request for a path; later calls return the
            // cached Typeface whatever context they pass.
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            sTypefaces.put(path, typeface);
        }
        return typeface;
    }
}
