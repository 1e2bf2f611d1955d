/*
 * Round variant of the watch face: it returns bg_round for analog mode and bg_round_no_dots for
 * digital mode, each scaled through the ScaledDrawable singleton on every call.
 */
package co.caldevo.app.ui.activities;

import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.simplistics.watch.face.wear.R;

public class RoundWatchfaceActivity extends BaseWatchfaceActivity {

  @Override
  protected Drawable getAnalogBgDrawable() {
    return ScaledDrawable.getInstance(this).getScaledDrawable(R.drawable.bg_round);
  }

  @Override
  protected Drawable getDigitalBgDrawable() {
    return ScaledDrawable.getInstance(this).getScaledDrawable(R.drawable.bg_round_no_dots);
  }

}
