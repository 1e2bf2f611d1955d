/*
 * Draws a weather readout centred on the watch face: an optional icon, with a temperature string
 * to its right, the pair centred horizontally as one group. Setters store the icon, temperature,
 * format, margins, fonts and colours. onDraw measures whatever is present, lays it out around the
 * face centre, and picks active or dimmed colours from the watch state. A missing icon or
 * temperature is treated as zero width, so the remaining piece stays centred.
 */
package co.caldevo.app.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.activities.AnotherWatchFaceActivity;
import co.caldevo.library.ui.views.WatchFace;
import co.caldevo.library.ui.views.layers.BasicLayer;
import co.caldevo.simplistics.watch.face.wear.R;

import java.util.HashMap;
import java.util.Locale;

public class WeatherLayer extends BasicLayer {
    /**
     * Icon code strings mapped to drawable resources. The two codes of each pair differ only in
     * the last character; some pairs share one drawable and some have separate ones. A code not in
     * the map yields no icon.
     */
    private static final HashMap<String, Integer> ICON_NAME_TO_RES = new HashMap<>();

    static {
        ICON_NAME_TO_RES.put("01d", R.drawable.ic_weather_clear_sky_day);
        ICON_NAME_TO_RES.put("01n", R.drawable.ic_weather_clear_sky_night);
        ICON_NAME_TO_RES.put("02d", R.drawable.ic_weather_few_clouds_day);
        ICON_NAME_TO_RES.put("02n", R.drawable.ic_weather_few_clouds_night);
        ICON_NAME_TO_RES.put("03d", R.drawable.ic_weather_scattered_clouds);
        ICON_NAME_TO_RES.put("03n", R.drawable.ic_weather_scattered_clouds);
        ICON_NAME_TO_RES.put("04d", R.drawable.ic_weather_broken_clouds);
        ICON_NAME_TO_RES.put("04n", R.drawable.ic_weather_broken_clouds);
        ICON_NAME_TO_RES.put("09d", R.drawable.ic_weather_shower_rain);
        ICON_NAME_TO_RES.put("09n", R.drawable.ic_weather_shower_rain);
        ICON_NAME_TO_RES.put("10d", R.drawable.ic_weather_rain_day);
        ICON_NAME_TO_RES.put("10n", R.drawable.ic_weather_rain_night);
        ICON_NAME_TO_RES.put("11d", R.drawable.ic_weather_thunderstorm);
        ICON_NAME_TO_RES.put("11n", R.drawable.ic_weather_thunderstorm);
        ICON_NAME_TO_RES.put("13d", R.drawable.ic_weather_snow);
        ICON_NAME_TO_RES.put("13n", R.drawable.ic_weather_snow);
        ICON_NAME_TO_RES.put("50d", R.drawable.ic_weather_mist);
        ICON_NAME_TO_RES.put("50n", R.drawable.ic_weather_mist);
    }

    /**
     * A negative value means no temperature is known. onDraw formats and draws the temperature
     * only when this is zero or more.
     */
    private double mKelvinTemperature = -1;
    private final Rect mTemperatureRect = new Rect();
    private Paint mTemperaturePaint = new Paint();
    private int mTemperatureFontColor = Color.WHITE;
    private int mTemperatureFontColorDimmed = Color.WHITE;

    private String mConditions = null;
    private final Rect mConditionsRect = new Rect();
    private Paint mConditionsPaint = new Paint();
    private int mConditionsFontColor = Color.WHITE;
    private int mConditionsFontColorDimmed = Color.WHITE;

    private Drawable mWeatherIcon = null;
    private TemperatureFormat mTemperatureFormat = TemperatureFormat.FAHRENHEIT;

    // margins are multiplied by the drawable scale when drawing
    private float mIconMargin = 8;
    private float mConditionsMargin = 4;

    // text anchors in bounds from 0.0 (top) to 1.0 (bottom)
    private float mTemperatureTextAnchorY = 0.5f;
    private float mConditionsTextAnchorY = 0.5f;

    public void setConditionsMargin(float conditionsMargin) {
        mConditionsMargin = conditionsMargin;
    }

    public void setTemperatureTypeface(Typeface typeface) {
        mTemperaturePaint.setTypeface(typeface);
    }

    public void setConditionsTypeface(Typeface typeface) {
        mConditionsPaint.setTypeface(typeface);
    }

    public float getIconMargin() {
        return mIconMargin;
    }

    public void setIconMargin(float margin) {
        mIconMargin = margin;
    }

    public double getKelvinTemperature() {
        return mKelvinTemperature;
    }

    public void setKelvinTemperature(double kelvinTemperature) {
        mKelvinTemperature = kelvinTemperature;
    }

    /**
     * An unknown code clears the icon instead of keeping the previous one. onDraw then reserves no
     * icon width or margin.
     */
    public void setWeatherIcon(String code, ScaledDrawable scaledDrawable) {
        Integer resId = ICON_NAME_TO_RES.get(code);
        mWeatherIcon = resId == null ? null : scaledDrawable.getScaledDrawable(resId);
    }

    public TemperatureFormat getTemperatureFormat() {
        return mTemperatureFormat;
    }

    public void setTemperatureFormat(TemperatureFormat temperatureFormat) {
        // Null falls back to FAHRENHEIT, so onDraw can always call convert and getSuffix.
        mTemperatureFormat = temperatureFormat == null ? TemperatureFormat.FAHRENHEIT : temperatureFormat;
    }

    public void setTemperatureFontColor(int temperatureFontColor) {
        // Sets both the active and dimmed colour. Call this before setTemperatureFontColorDimmed,
        // or it overwrites the dimmed value.
        mTemperatureFontColor = mTemperatureFontColorDimmed = temperatureFontColor;
    }

    public int getTemperatureFontColor() {
        return mTemperatureFontColor;
    }

    /**
     * Changes only the colour used while the watch state is ON, leaving the dimmed colour as it
     * is.
     */
    public void setTemperatureFontColorActive(int temperatureFontColor) {
        mTemperatureFontColor = temperatureFontColor;
    }

    public int getTemperatureFontColorDimmed() {
        return mTemperatureFontColorDimmed;
    }

    public void setTemperatureFontColorDimmed(int temperatureFontColorDimmed) {
        mTemperatureFontColorDimmed = temperatureFontColorDimmed;
    }

    public void setConditionsFontColor(int conditionsFontColor) {
        mConditionsFontColor = mConditionsFontColorDimmed = conditionsFontColor;
    }

    public int getConditionsFontColor() {
        return mConditionsFontColor;
    }

    public void setConditionsFontColorActive(int conditionsFontColor) {
        mConditionsFontColor = conditionsFontColor;
    }

    public int getConditionsFontColorDimmed() {
        return mConditionsFontColorDimmed;
    }

    public void setConditionsFontColorDimmed(int conditionsFontColorDimmed) {
        mConditionsFontColorDimmed = conditionsFontColorDimmed;
    }

    public float getTemperatureTextAnchorY() {
        return mTemperatureTextAnchorY;
    }

    /**
     * 0 puts the text's ascent line on the face centre, 1 puts its descent line there, and 0.5
     * centres the text vertically; see onDraw.
     */
    public void setTemperatureTextAnchorY(float anchorY) {
        mTemperatureTextAnchorY = anchorY;
    }

    public float getConditionsTextAnchorY() {
        return mConditionsTextAnchorY;
    }

    public void setConditionsTextAnchorY(float anchorY) {
        mConditionsTextAnchorY = anchorY;
    }

    public void setTemperatureFontSize(float temperatureFontSize) {
        mTemperaturePaint.setTextSize(temperatureFontSize);
    }

    public void setConditionsFontSize(float conditionsFontSize) {
        mConditionsPaint.setTextSize(conditionsFontSize);
    }

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        // setFlags replaces any flags already on the paint rather than adding to them.
        mTemperaturePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        mConditionsPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        mConditionsPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // Both OFF and DIMMED count as dimmed, so every state except ON uses the dimmed colours.
        boolean dimmed = watchFace.getWatchState() != AnotherWatchFaceActivity.WatchState.ON;

        // Scale of the face's ScaledDrawable. Here it multiplies only the margins; the icon's
        // intrinsic size is used as is.
        float factor = watchFace.getScaledDrawable().getScale();

        float weatherIconWidth = 0;
        float weatherIconHeight = 0;
        float iconMargin = 0;
        String temperatureText = null;

        // The rects are reused across frames, so they are cleared first. An absent temperature
        // then measures as width 0.
        mTemperatureRect.setEmpty();
        mConditionsRect.setEmpty();

        if (mWeatherIcon != null) {
            weatherIconWidth = mWeatherIcon.getIntrinsicWidth();
            weatherIconHeight = mWeatherIcon.getIntrinsicHeight();
            // The margin is applied only when an icon exists, so a temperature drawn alone is not
            // shifted by a gap.
            iconMargin = mIconMargin * factor;
        }

        if (mKelvinTemperature >= 0) {
            // Locale.US keeps the digits fixed whatever the device locale, and %.0f rounds the
            // converted value to a whole number.
            temperatureText = String.format(Locale.US, "%.0f°%s", mTemperatureFormat.convert(mKelvinTemperature), mTemperatureFormat.getSuffix());
            mTemperaturePaint.getTextBounds(temperatureText, 0, temperatureText.length(), mTemperatureRect);
        }
        if (mConditions != null) {
            mConditionsPaint.getTextBounds(mConditions, 0, mConditions.length(), mConditionsRect);
        }

        // Start x is the face centre minus half the combined width. Example: centre x 160, icon
        // 40, margin 8 × 1.5 = 12, text 48 gives a total of 100, so the start is 110. The icon
        // spans 110–150 and the text spans 162–210, centred on 160.
        float weatherStartX = watchFace.getWatchFaceCenter().x - (weatherIconWidth + iconMargin + mTemperatureRect.width()) / 2;
        float weatherCenterY = watchFace.getWatchFaceCenter().y;

        if (mWeatherIcon != null) {
            int imageStartX = (int) weatherStartX;
            // The icon is vertically centred on the face centre. The bounds are truncated to int.
            int imageStartY = (int) (weatherCenterY - weatherIconHeight / 2);
            mWeatherIcon.setBounds(imageStartX, imageStartY, (int) (weatherStartX + weatherIconWidth), (int) (weatherCenterY + weatherIconHeight / 2));
            mWeatherIcon.draw(canvas);
        }

        if (temperatureText != null) {
            // The colour is set on every frame because the same paint serves both the active and
            // dimmed states.
            mTemperaturePaint.setColor(dimmed ? mTemperatureFontColorDimmed : mTemperatureFontColor);
            canvas.drawText(temperatureText,
                    weatherStartX + weatherIconWidth + iconMargin,
                    weatherCenterY - mTemperaturePaint.ascent()
                            - (mTemperaturePaint.descent() - mTemperaturePaint.ascent()) * mTemperatureTextAnchorY,
                    mTemperaturePaint);
        }
        if (mConditions != null) {
            mConditionsPaint.setColor(dimmed ? mConditionsFontColorDimmed : mConditionsFontColor);
            canvas.drawText(mConditions,
                    watchFace.getWatchFaceCenter().x,
                    weatherCenterY - mConditionsPaint.ascent() + weatherIconHeight / 2 + mConditionsMargin * factor,
                    mConditionsPaint);
        }
    }

}
