/*
 * Drives the watch faces inside Robolectric and checks what they paint by swapping in a recording
 * Canvas. start builds and resumes an activity and drains the main looper. draw renders the face
 * view into a fresh Frame. commit writes a settings or weather store through the data layer, so
 * the running face receives it as if it came from the phone. Display states change through the
 * shadow display followed by a direct onDisplayChanged call, and redraw timing is read from the
 * view's invalidation flag after advancing the looper clock. Expected texts are formatted from the
 * current time, so each draw has to happen close to when its expectation is computed.
 */
package co.caldevo.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;

import co.caldevo.WatchTestRunner;
import co.caldevo.app.model.SettingsStore;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.simplistics.watch.face.wear.R;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

/**
 * The square qualifier matches the 320 by 320 bitmap behind Frame, and the x and y checks below
 * are written as fractions of 320.
 */
@RunWith(WatchTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h320dp")
public class WatchfaceActivityTest {

    /** What the face draws: each text with the x, y and colour it lands at, and each bitmap's colour. */
    static class Frame extends Canvas {
        /**
         * Keyed by the text itself, in drawing order, so a text drawn twice keeps only its last
         * position and colour. Each value is {x, y, colour}, with the colour held as a float and
         * cast back to int before comparing.
         */
        final Map<String, float[]> texts = new LinkedHashMap<>();
        /**
         * Centre-pixel colours of the bitmaps drawn through the four-argument drawBitmap, in
         * order. Other drawBitmap overloads draw normally and are not recorded.
         */
        final List<Integer> bitmaps = new ArrayList<>();

        Frame() {
            // The backing bitmap only gives the canvas its 320 by 320 size; nothing drawn through
            // the overridden methods reaches it.
            super(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            float[] point = {x, y};
            // Maps the point through the canvas's current matrix, so recorded positions are screen
            // pixels even when the face translated or rotated the canvas first.
            getMatrix().mapPoints(point);
            texts.put(text, new float[] {point[0], point[1], paint.getColor()});
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // A bitmap is identified only by its centre pixel, which drew later matches against
            // resources; the src and dst scaling is ignored.
            bitmaps.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }

        /**
         * True when some recorded centre colour equals the centre colour of the decoded drawable.
         * Two drawables with the same centre colour cannot be told apart, so the checked drawables
         * have to differ there.
         */
        boolean drew(int drawableId) {
            Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
            return bitmaps.contains(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as data-layer callbacks and
        // posted redraws, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BaseWatchfaceActivity start(Class<? extends BaseWatchfaceActivity> face) {
        // setup takes the activity through create, start and resume to visible, and the idle
        // afterwards lets posted startup work finish before anything is drawn.
        BaseWatchfaceActivity activity = Robolectric.buildActivity(face).setup().get();
        idle();
        return activity;
    }

    private static Frame draw(BaseWatchfaceActivity activity) {
        Frame frame = new Frame();
        ((View) activity.getWatchFace()).draw(frame);
        return frame;
    }

    private static String now(String pattern) {
        // Uses the default locale and the current moment, so at 9:05 pm "h:mm" gives "9:05" and
        // "HH:mm" gives "21:05".
        return DateFormat.format(pattern, Calendar.getInstance()).toString();
    }

    /** Commits a store from the phone's side of the data layer. */
    private static void commit(DataItemStore store) {
        // A separate client stands in for the phone: its commit reaches the face's own stores only
        // as a data-change callback, which the idle then delivers.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        store.commit(client);
        idle();
    }

    private static void display(BaseWatchfaceActivity activity, int state) {
        // Sets the reported state, then calls onDisplayChanged directly so the activity reads the
        // new state immediately.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(state);
        activity.onDisplayChanged(Display.DEFAULT_DISPLAY);
    }

    @Test
    public void bothFacesOpenInDigitalMode() {
        for (Class<? extends BaseWatchfaceActivity> face : List.of(RectWatchfaceActivity.class, RoundWatchfaceActivity.class)) {
            Frame frame = draw(start(face));
            assertTrue(frame.drew(face == RectWatchfaceActivity.class ? R.drawable.bg_rect_no_dots : R.drawable.bg_round_no_dots));
            assertTrue(frame.drew(R.drawable.divider));
            // Exactly three bitmaps in the default digital layout; the round face returns to the
            // same count after an unknown weather icon further down.
            assertEquals(3, frame.bitmaps.size());
            assertTrue(frame.texts.containsKey(now("h:mm")));
            // The period marker is its own text, expected as the literal AM or PM.
            assertTrue(frame.texts.containsKey(now("a").equals("AM") ? "AM" : "PM"));
            assertTrue(frame.texts.containsKey(now("EEEE, MMMM")));
            // The day-of-month text is centred horizontally: 320 / 2 = 160, within half a pixel.
            assertEquals(160, frame.texts.get(now("d"))[0], 0.5);
            assertFalse(frame.drew(R.drawable.hour_hand) || frame.drew(R.drawable.minute_hand));
        }
    }

    @Test
    public void settingsFromThePhoneSwitchTheFace() {
        BaseWatchfaceActivity activity = start(RectWatchfaceActivity.class);
        SettingsStore phone = new SettingsStore(RuntimeEnvironment.getApplication());
        phone.setIsAnalogMode(true);
        commit(phone);
        Frame frame = draw(activity);
        // Analog mode swaps in the dotted background and all three hands, and drops the divider
        // and the digital time texts.
        assertTrue(frame.drew(R.drawable.bg_rect));
        assertTrue(frame.drew(R.drawable.hour_hand) && frame.drew(R.drawable.minute_hand) && frame.drew(R.drawable.seconds_hand));
        assertFalse(frame.drew(R.drawable.divider));
        assertFalse(frame.texts.containsKey(now("h:mm")) || frame.texts.containsKey("AM") || frame.texts.containsKey("PM"));
        // In analog mode the day and the weekday-month line sit slightly left of centre: 0.489 ×
        // 320 = 156.48, so x must fall between 155.98 and 156.98.
        assertEquals(0.489f * 320, frame.texts.get(now("d"))[0], 0.5);
        assertEquals(0.489f * 320, frame.texts.get(now("EEEE, MMMM"))[0], 0.5);

        // Three changes go out in one commit, and the face must apply all of them from that single
        // update.
        phone.setIsAnalogMode(false);
        phone.setIs24hFormat(true);
        phone.setShowWeather(false);
        commit(phone);
        frame = draw(activity);
        assertTrue(frame.drew(R.drawable.bg_rect_no_dots) && frame.drew(R.drawable.divider));
        assertFalse(frame.drew(R.drawable.hour_hand));
        // In 24-hour format the hour is the zero-padded HH and no period marker is drawn.
        assertTrue(frame.texts.containsKey(now("HH:mm")));
        assertFalse(frame.texts.containsKey("AM") || frame.texts.containsKey("PM"));
        assertEquals(160, frame.texts.get(now("d"))[0], 0.5);

        WeatherStore weather = new WeatherStore(RuntimeEnvironment.getApplication());
        weather.setTemperature(293.15);
        commit(weather);
        // 293.15 K would be drawn as 68°F, but it must stay hidden while weather is switched off.
        assertFalse(draw(activity).texts.containsKey("68°F"));
    }

    @Test
    public void roundFaceDrawsTheRoundAnalogBackground() {
        BaseWatchfaceActivity activity = start(RoundWatchfaceActivity.class);
        SettingsStore phone = new SettingsStore(RuntimeEnvironment.getApplication());
        phone.setIsAnalogMode(true);
        commit(phone);
        Frame frame = draw(activity);
        assertTrue(frame.drew(R.drawable.bg_round));
        // The round face in analog mode uses its own background and never the rectangular one.
        assertFalse(frame.drew(R.drawable.bg_rect));
    }

    @Test
    public void weatherFromThePhoneShowsTemperatureAndIcon() {
        BaseWatchfaceActivity activity = start(RoundWatchfaceActivity.class);
        WeatherStore weather = new WeatherStore(RuntimeEnvironment.getApplication());
        weather.setTemperature(293.15);
        // Icon code 01d must come out as the clear-sky day drawable, and the temperature is drawn
        // in Fahrenheit when no format has been set.
        weather.setWeatherIcon("01d");
        commit(weather);
        Frame frame = draw(activity);
        assertTrue(frame.drew(R.drawable.ic_weather_clear_sky_day));
        // The temperature's baseline y is near 0.725 × 320 = 232, within 24 pixels either way.
        assertEquals(0.725f * 320, frame.texts.get("68°F")[1], 24);

        SettingsStore phone = new SettingsStore(RuntimeEnvironment.getApplication());
        phone.setTemperatureFormat(TemperatureFormat.CELSIUS);
        commit(phone);
        // Changing only the format redraws the stored reading: 293.15 K becomes 20°C.
        assertTrue(draw(activity).texts.containsKey("20°C"));

        // A fresh store carries only an unrecognised icon code. Afterwards the bitmap count is
        // back to three and no text has a degree sign, so neither an icon nor a temperature is
        // drawn.
        weather = new WeatherStore(RuntimeEnvironment.getApplication());
        weather.setWeatherIcon("99x");
        commit(weather);
        frame = draw(activity);
        assertEquals(3, frame.bitmaps.size());
        for (String text : frame.texts.keySet()) {
            assertFalse(text.contains("°"));
        }
    }

    @Test
    public void displayStatesDimStopAndWakeTheFace() {
        BaseWatchfaceActivity activity = start(RectWatchfaceActivity.class);
        View view = (View) activity.getWatchFace();
        // The assertions below read this list as the paths of messages the face sends to the
        // paired peer.
        List<String> phone = Wearable.pairPeer(activity, "phone");

        display(activity, Display.STATE_DOZE);
        Frame frame = draw(activity);
        assertFalse(frame.drew(R.drawable.divider));
        // In doze the divider is dropped and the time is drawn in grey 0xA1A1A1.
        assertEquals(Color.rgb(0xA1, 0xA1, 0xA1), (int) frame.texts.get(now("h:mm"))[2]);
        shadowOf(view).clearWasInvalidated();
        // Advancing 61 seconds, just past one minute, must trigger a redraw, so doze redraws at
        // least once a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(view).wasInvalidated());

        display(activity, Display.STATE_OFF);
        shadowOf(view).clearWasInvalidated();
        // While the display is off, two minutes pass with no redraw at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(shadowOf(view).wasInvalidated());
        // Going to doze and then off sends nothing to the phone.
        assertTrue(phone.isEmpty());

        display(activity, Display.STATE_ON);
        // Turning the display back on sends exactly one message, on /watch_awake.
        assertEquals(List.of("/watch_awake"), phone);
        // After one frame has been drawn with the display on, the face requests the next frame
        // within 20 ms.
        draw(activity);
        shadowOf(view).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(shadowOf(view).wasInvalidated());

        SettingsStore settings = new SettingsStore(activity);
        settings.setIsAnalogMode(true);
        commit(settings);
        // Analog mode in doze keeps the hour hand but drops the seconds hand.
        display(activity, Display.STATE_DOZE);
        frame = draw(activity);
        assertTrue(frame.drew(R.drawable.hour_hand));
        assertFalse(frame.drew(R.drawable.seconds_hand));
    }

    @Test
    @Config(application = Application.class)
    public void faceNeedsTheLibrarysApplication() {
        try {
            // create alone is enough: the check runs while the activity is created under the plain
            // Application configured above.
            Robolectric.buildActivity(RectWatchfaceActivity.class).create();
            fail();
        } catch (IllegalStateException e) {
            // The message is compared in full, so any change to its wording breaks this test.
            assertEquals("SmartWatchApplication from SmartWatchMobileLibrary is not registered in application manifest.", e.getMessage());
        }
    }
}
