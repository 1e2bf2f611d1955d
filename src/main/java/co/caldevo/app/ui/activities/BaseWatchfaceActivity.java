/*
 * Builds a layered watch face and keeps it in step with two data stores. onCreate creates each
 * layer, sizes text by the ScaledDrawable scale factor and adds the layers to the WatchFace in a
 * fixed order. It then registers listeners on the settings and weather stores and asks both to
 * reload through the Google API client. The settings listener switches the whole layout between
 * analog and digital modes, and the weather listener pushes temperature and icon; both then
 * invalidate the face. Subclasses supply only the analog and digital background drawables, and
 * onDestroy unregisters both listeners.
 */
package co.caldevo.app.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import co.caldevo.app.WatchApplication;
import co.caldevo.app.model.DateLayer;
import co.caldevo.app.model.SettingsStore;
import co.caldevo.app.ui.views.layers.WeatherLayer;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.activities.AnotherWatchFaceActivity;
import co.caldevo.library.ui.views.WatchFace;
import co.caldevo.library.ui.views.layers.AmPmLayer;
import co.caldevo.library.ui.views.layers.DayOfMonthLayer;
import co.caldevo.library.ui.views.layers.DigitalClockLayer;
import co.caldevo.library.ui.views.layers.DrawableLayer;
import co.caldevo.library.ui.views.layers.HourHandLayer;
import co.caldevo.library.ui.views.layers.MinuteHandLayer;
import co.caldevo.library.ui.views.layers.SecondsHandLayer;
import co.caldevo.simplistics.watch.face.wear.R;

import pl.tellezo.android.utils.graphics.TypefaceFactory;

public abstract class BaseWatchfaceActivity extends AnotherWatchFaceActivity {

  private WatchFace mWatchFace;

  private DrawableLayer mBgLayer;
  private DrawableLayer mTopDivider;
  private DrawableLayer mBottomDivider;
  private DigitalClockLayer mDigitalClock;
  private AmPmLayer mAmPmLayer;
  private DateLayer mDateLayer;
  private DayOfMonthLayer mDayOfMonthLayer;
  private HourHandLayer mHourHandLayer;
  private MinuteHandLayer mMinuteHandLayer;
  private SecondsHandLayer mSecondsHandLayer;
  private WeatherLayer mWeatherLayer;

  /**
   * Both stores come from the WatchApplication singleton, which the listeners below read on every
   * update.
   */
  private SettingsStore mSettingsStore;
  private ScaledDrawable mScaledDrawable;
  private WeatherStore mWeatherStore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Relies on WatchApplication.onCreate having already stored the instance and created its
    // SettingsStore, which Android does before any activity is created.
    WatchApplication watchApplication = WatchApplication.getWatchApplication();
    mWatchFace = getWatchFace();
    mScaledDrawable = getScaledDrawable();
    mSettingsStore = watchApplication.getSettingsStore();
    mWeatherStore = watchApplication.getWeatherStore();

    // Background
    mBgLayer = new DrawableLayer();
    // Picks the starting background from the stored mode; the settings listener replaces it
    // whenever the store reports an update.
    mBgLayer.setActiveDrawable(mSettingsStore.isAnalogMode() ? getAnalogBgDrawable() : getDigitalBgDrawable());
    mBgLayer.setDimmedDrawable(null);
    mWatchFace.addLayer(mBgLayer);

    // Digital clock
    mDigitalClock = new DigitalClockLayer();
    mDigitalClock.setPositionY(0.56875f);
    // Every text size is a base size times the scale, so with scale 1.5 this 72 becomes 108.
    mDigitalClock.setTextSize(72 * mScaledDrawable.getScale());
    mDigitalClock.setTypeface(TypefaceFactory.get(mWatchFace.getContext(), "fonts/TitilliumMaps26L004.otf"));
    mDigitalClock.setDimmedColor(Color.rgb(0xA1, 0xA1, 0xA1));
    // Starting value only; the settings listener sets the 24-hour mode again on each update.
    mDigitalClock.setIs24hMode(mSettingsStore.is24hFormat(false));
    mDigitalClock.setBaseLineAnchor(true);
    mWatchFace.addLayer(mDigitalClock);

    // AM/PM layer
    mAmPmLayer = new AmPmLayer();
    mAmPmLayer.setTextSize(14 * mScaledDrawable.getScale());
    mAmPmLayer.setTypeface(TypefaceFactory.get(this, "fonts/TitilliumMaps26L002.otf"));
    mAmPmLayer.setActiveColor(Color.rgb(0xDF, 0xDF, 0xDF));
    mAmPmLayer.setDimmedColor(Color.rgb(0xA1, 0xA1, 0xA1));
    mAmPmLayer.setPosition(0.8f, 0.417f);
    // At startup only the 24-hour setting decides this, while the settings listener also hides
    // AM/PM in analog mode.
    mAmPmLayer.setVisible(!mSettingsStore.is24hFormat(false));
    mWatchFace.addLayer(mAmPmLayer);

    // Weather layer
    mWeatherLayer = new WeatherLayer();
    mWeatherLayer.setConditionsTypeface(TypefaceFactory.get(this, "fonts/TitilliumMaps26L002.otf"));
    mWeatherLayer.setConditionsFontColor(Color.rgb(0xA1, 0xA1, 0xA1));
    mWeatherLayer.setConditionsFontSize(14 * mScaledDrawable.getScale());
    mWeatherLayer.setTemperatureTypeface(TypefaceFactory.get(this, "fonts/TitilliumMaps26L002.otf"));
    mWeatherLayer.setTemperatureFontColor(Color.rgb(0xA1, 0xA1, 0xA1));
    mWeatherLayer.setTemperatureFontSize(24 * mScaledDrawable.getScale());
    mWeatherLayer.setTemperatureTextAnchorY(0.6f);
    mWeatherLayer.setPositionY(0.725f);
    mWatchFace.addLayer(mWeatherLayer);

    // Top divider
    mTopDivider = new DrawableLayer();
    // Both dividers use the same scaled drawable and differ only in Y position; the settings
    // listener shows them in digital mode and hides them in analog mode.
    mTopDivider.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.divider));
    mTopDivider.setDimmedDrawable(null);
    mTopDivider.setHideWhenNotActive(true);
    mTopDivider.setPositionY(0.35625f);
    mWatchFace.addLayer(mTopDivider);

    // Bottom divider
    mBottomDivider = new DrawableLayer();
    mBottomDivider.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.divider));
    mBottomDivider.setDimmedDrawable(null);
    mBottomDivider.setHideWhenNotActive(true);
    mBottomDivider.setPositionY(0.6375f);
    mWatchFace.addLayer(mBottomDivider);

    // Date
    mDateLayer = new DateLayer();
    // This starting Y matches the digital-mode position the settings listener applies, which is
    // (0.5, 0.225); analog mode moves the date to (0.489, 0.29375).
    mDateLayer.setPositionY(0.225f);
    mDateLayer.setBaseLineAnchor(true);
    mDateLayer.setTextSize(14 * mScaledDrawable.getScale());
    mDateLayer.setTypeface(TypefaceFactory.get(mWatchFace.getContext(), "fonts/TitilliumMaps26L002.otf"));
    mDateLayer.setActiveColor(Color.rgb(0xDF, 0xDF, 0xDF));
    mDateLayer.setDimmedColor(Color.rgb(0xA1, 0xA1, 0xA1));
    mWatchFace.addLayer(mDateLayer);

    // Day of the month
    mDayOfMonthLayer = new DayOfMonthLayer();
    // Likewise matches the digital position (0.5, 0.31875); analog mode uses (0.489, 0.39375).
    mDayOfMonthLayer.setPositionY(0.31875f);
    mDayOfMonthLayer.setBaseLineAnchor(true);
    mDayOfMonthLayer.setTypeface(TypefaceFactory.get(mWatchFace.getContext(), "fonts/TitilliumMaps26L004.otf"));
    mDayOfMonthLayer.setTextSize(32 * mScaledDrawable.getScale());
    mDayOfMonthLayer.setActiveColor(Color.rgb(0xDF, 0xDF, 0xDF));
    mDayOfMonthLayer.setDimmedColor(Color.rgb(0xA1, 0xA1, 0xA1));
    mWatchFace.addLayer(mDayOfMonthLayer);

    // Hour hand layer
    mHourHandLayer = new HourHandLayer();
    mHourHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.hour_hand));
    // Hour and minute hands use the same drawable for both states, unlike the seconds hand, which
    // has no dimmed drawable and hides when not active.
    mHourHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(R.drawable.hour_hand));
    mWatchFace.addLayer(mHourHandLayer);

    // Minute hand layer
    mMinuteHandLayer = new MinuteHandLayer();
    mMinuteHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.minute_hand));
    mMinuteHandLayer.setDimmedDrawable(mScaledDrawable.getScaledDrawable(R.drawable.minute_hand));
    mWatchFace.addLayer(mMinuteHandLayer);

    // Seconds hand layer
    mSecondsHandLayer = new SecondsHandLayer();
    mSecondsHandLayer.setActiveDrawable(mScaledDrawable.getScaledDrawable(R.drawable.seconds_hand));
    mSecondsHandLayer.setDimmedDrawable(null);
    mSecondsHandLayer.setHideWhenNotActive(true);
    mWatchFace.addLayer(mSecondsHandLayer);

    // Each listener is registered before its reload call, so an update reported during or after
    // the reload reaches it.
    mSettingsStore.registerListener(mSettingsStoreListener);
    mSettingsStore.reload(getGoogleApiClient());
    mWeatherStore.registerListener(mWeatherStoreListener);
    mWeatherStore.reload(getGoogleApiClient());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The stores stay null if onCreate never assigned them, hence the guards before unregistering.
    if (mSettingsStore != null) {
      mSettingsStore.unregisterListener(mSettingsStoreListener);
    }
    if (mWeatherStore != null) {
      mWeatherStore.unregisterListener(mWeatherStoreListener);
    }
  }

  /**
   * Re-applies the complete layout on every update and ignores fromLocalSync, so one call brings
   * all layers into line with the current settings.
   */
  private DataItemStore.DataItemStoreListener mSettingsStoreListener = new DataItemStore.DataItemStoreListener() {
    @Override
    public void onDataItemStoreUpdated(boolean fromLocalSync) {
      // Analog mode shows the three hands and hides the dividers and the digital clock; the else
      // branch is the exact inverse.
      if (mSettingsStore.isAnalogMode()) {
        mTopDivider.setVisible(false);
        mBottomDivider.setVisible(false);
        mDigitalClock.setVisible(false);
        mHourHandLayer.setVisible(true);
        mMinuteHandLayer.setVisible(true);
        mSecondsHandLayer.setVisible(true);
        mDateLayer.setPosition(0.489f, 0.29375f);
        mDayOfMonthLayer.setPosition(0.489f, 0.39375f);
        // The background is fetched from the subclass again on each update rather than reused from
        // onCreate.
        mBgLayer.setActiveDrawable(getAnalogBgDrawable());
      } else {
        // Digital mode
        mTopDivider.setVisible(true);
        mBottomDivider.setVisible(true);
        mDigitalClock.setVisible(true);
        mHourHandLayer.setVisible(false);
        mMinuteHandLayer.setVisible(false);
        mSecondsHandLayer.setVisible(false);
        mDateLayer.setPosition(0.5f, 0.225f);
        mDayOfMonthLayer.setPosition(0.5f, 0.31875f);
        mBgLayer.setActiveDrawable(getDigitalBgDrawable());
      }
      // Weather visibility, 24-hour mode and temperature format apply in both modes.
      mWeatherLayer.setVisible(mSettingsStore.isShowWeather());
      mDigitalClock.setIs24hMode(mSettingsStore.is24hFormat(false));
      // AM/PM shows only in digital 12-hour mode; for example, analog mode with 12-hour time still
      // hides it.
      mAmPmLayer.setVisible(!mSettingsStore.is24hFormat(false) && !mSettingsStore.isAnalogMode());
      mWeatherLayer.setTemperatureFormat(mSettingsStore.getTemperatureFormat(TemperatureFormat.FAHRENHEIT));

      // Invalidated once, after every layer change, so a single redraw reflects all of them.
      mWatchFace.invalidateWatchFace();
    }
  };

  private DataItemStore.DataItemStoreListener mWeatherStoreListener = new DataItemStore.DataItemStoreListener() {
    @Override
    public void onDataItemStoreUpdated(boolean fromLocalSync) {
      // The store's temperature is handed over as Kelvin, and the unit shown comes from the format
      // the settings listener sets.
      mWeatherLayer.setKelvinTemperature(mWeatherStore.getTemperature());
      // The icon is scaled through the same ScaledDrawable as the other layers.
      mWeatherLayer.setWeatherIcon(mWeatherStore.getWeatherIcon(), mScaledDrawable);
      mWatchFace.invalidateWatchFace();
    }
  };

  /**
   * Called from onCreate and from every settings update, so it should be cheap to call repeatedly.
   */
  protected abstract Drawable getAnalogBgDrawable();

  protected abstract Drawable getDigitalBgDrawable();

}
