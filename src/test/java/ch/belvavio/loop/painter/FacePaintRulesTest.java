/*
 * Checks the values and text that the face's date, weather and gauge painters produce once stored
 * preferences set them up, drawing each onto a RecordingCanvas. Gauges are read through
 * getGaugeCurrentValue after drawInfo, and painters through the texts and bitmaps that onDraw
 * records. Weather is stored as JSON holding only the fields a test needs, with times in epoch
 * seconds, hence HOUR as 3600. Native graphics mode gives real pixels, so sameAs can tell the day
 * and night weather icons apart.
 */
package ch.belvavio.loop.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;

import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.loop.Premium;
import ch.belvavio.loop.R;
import ch.belvavio.loop.RecordingCanvas;
import ch.belvavio.loop.gauge.DaysGauge;
import ch.belvavio.loop.gauge.StepsGauge;
import ch.belvavio.loop.gauge.SunTimeGauge;
import ch.belvavio.loop.gauge.TemperatureGauge;
import ch.belvavio.loop.painter.component.DatePainter;
import ch.belvavio.loop.painter.component.WeatherPainter;
import ch.belvavio.loop.utility.BitmapResizer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the face's painters and gauges draw by. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacePaintRulesTest {
    private static final long HOUR = 3600;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.INSTANCE;

    @Test
    public void dateIsDrawnOnlyWithPremiumAsTwoDigitPartsWithIForOne() {
        DatePainter painter = new DatePainter(app, 1f, 400f, 400f);
        assertTrue(draw(painter).texts.isEmpty());

        Premium.buy(app);
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH), month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR);
        assertEquals(date("%02d.%02d.%02d", day, month, year % 100), draw(painter).texts.get(0));

        prefs.saveDateFormat(app, "MM.dd.yy");
        painter.onDateFormatChanged();
        assertEquals(date("%02d.%02d.%02d", month, day, year % 100), draw(painter).texts.get(0));

        // Slashes part like dots, single digits get a leading 0 and a long part keeps its last two digits.
        prefs.saveDateFormat(app, "d/M/'2001'");
        painter.onDateFormatChanged();
        assertEquals(date("%02d.%02d.0I", day, month), draw(painter).texts.get(0));
    }

    @Test
    public void daysGaugeValueCountsHoursFromTheChosenWeekStart() {
        // Each pair is a stored week-start setting and the Calendar day the gauge should count
        // from; firstLabels holds the label expected to be drawn first for each.
        int[][] starts = {{871, Calendar.SATURDAY}, {872, Calendar.SUNDAY}, {873, Calendar.MONDAY}};
        String[] firstLabels = {"SAT", "SUN", "MON"};
        for (int i = 0; i < starts.length; i++) {
            prefs.saveWeekStartDay(app, starts[i][0]);
            DaysGauge gauge = new DaysGauge(app, 200f, 200f, 1f, 234f, 126f, true);
            RecordingCanvas canvas = new RecordingCanvas();
            gauge.drawInfo(canvas);
            Calendar now = Calendar.getInstance();
            // Numbers today within the chosen week from 1 to 7. The +7 keeps the difference from
            // going negative, so a Sunday (1) in a week starting Monday (2) gives (1 - 2 + 7) % 7
            // + 1 = 7. On day 3 at hour 15, the expected value is 24 * 2 + 15 = 63.
            int dayOfWeek = (now.get(Calendar.DAY_OF_WEEK) - starts[i][1] + 7) % 7 + 1;
            // The week's last day is pinned to the full 144.
            float expected = dayOfWeek == 7 ? 144 : 24 * (dayOfWeek - 1) + now.get(Calendar.HOUR_OF_DAY);
            assertEquals(firstLabels[i], canvas.texts.get(0));
            assertEquals(expected, gauge.getGaugeCurrentValue(), 0f);
        }
    }

    @Test
    public void temperatureGaugeIsPercentOfItsScaleClampedAtBothEnds() {
        prefs.saveTemperatureCenterValue(app, 20);
        prefs.saveTemperatureGapValue(app, 5); // scale 10..30
        TemperatureGauge gauge = new TemperatureGauge(app, 200f, 200f, 1f, 234f, 126f, true);
        // Each row is a temperature and the percent expected. 5 and 35 lie past the scale and
        // clamp to 0 and 100, while 25 gives (25 - 10) / (30 - 10) = 75 percent.
        double[][] tempAndValue = {{5, 0}, {35, 100}, {25, 75}};
        for (double[] c : tempAndValue) {
            prefs.saveWeather(app, "{\"main\":{\"temp\":" + c[0] + "}}");
            gauge.drawInfo(new RecordingCanvas());
            assertEquals(c[1], gauge.getGaugeCurrentValue(), 0.001);
        }
    }

    @Test
    public void sunTimeGaugeIsTheShareOfDaylightPassed() {
        // Before any weather is stored the gauge draws with no share passed.
        SunTimeGauge gauge = new SunTimeGauge(app, 200f, 200f, 1f, 234f, 126f, true);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(0f, gauge.getGaugeCurrentValue(), 0f);

        long now = System.currentTimeMillis() / 1000;
        // Sunrise three hours ago and sunset three hours ahead put now halfway through six hours
        // of daylight: 3 / 6 = 50.
        saveSun(now - 3 * HOUR, now + 3 * HOUR);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(50f, gauge.getGaugeCurrentValue(), 0f);

        // A day that has not started yet gives 0, and one already over gives 100.
        saveSun(now + HOUR, now + 13 * HOUR);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(0f, gauge.getGaugeCurrentValue(), 0f);

        saveSun(now - 13 * HOUR, now - HOUR);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(100f, gauge.getGaugeCurrentValue(), 0f);

        // Equal times, as zeroed data gives, leave no daylight to divide by.
        saveSun(now - HOUR, now - HOUR);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(100f, gauge.getGaugeCurrentValue(), 0f);
    }

    @Test
    public void stepsGaugeShowsASliverForNoStepsAndStopsAtTheGoal() {
        // Unlike the temperature gauge, this value is a step count, not a percent: no steps still
        // shows a sliver of 5, and 12000 steps stop at the 10000 goal.
        prefs.saveStepGoal(app, 10000);
        StepsGauge gauge = new StepsGauge(app, 200f, 200f, 1f, 234f, 126f, true);
        prefs.saveSteps(app, 0);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(5f, gauge.getGaugeCurrentValue(), 0f);

        prefs.saveSteps(app, 12000);
        gauge.drawInfo(new RecordingCanvas());
        assertEquals(10000f, gauge.getGaugeCurrentValue(), 0f);
    }

    @Test
    public void weatherIconIsNightOnlyForDeviceLocationAfterSunsetAndLongPlacesAreCut() throws Exception {
        // The night icon is expected only for device location, so location access is granted up
        // front.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Premium.buy(app);
        BitmapResizer resizer = new BitmapResizer(app.getResources(), 1f);
        // Both reference icons go through one resizer, so sameAs compares them pixel for pixel
        // with what the painter draws.
        Bitmap day = resizer.getScaledBitmapFromRes(R.drawable.clear, 1f);
        Bitmap night = resizer.getScaledBitmapFromRes(R.drawable.clear_night, 1f);
        long now = System.currentTimeMillis() / 1000;

        saveSun(now - 14 * HOUR, now - 2 * HOUR);
        WeatherPainter painter = new WeatherPainter(app, 1f, 400f, 400f);
        assertTrue(icon(painter).sameAs(night));

        saveSun(now - 2 * HOUR, now + 2 * HOUR);
        assertTrue(icon(new WeatherPainter(app, 1f, 400f, 400f)).sameAs(day));

        saveSun(now - 14 * HOUR, now - 2 * HOUR);
        // With a custom place chosen, the same after-dark times still give the day icon.
        prefs.saveCustomPlaceStatus(app, true);
        assertTrue(icon(new WeatherPainter(app, 1f, 400f, 400f)).sameAs(day));

        // Sets the private location of the first painter's weather provider by reflection, so the
        // next frame draws that name.
        Object provider = field(painter, "weatherProvider");
        Field location = provider.getClass().getDeclaredField("location");
        location.setAccessible(true);
        location.set(provider, "Copenhagen");
        assertTrue(draw(painter).texts.contains("Copenhagen"));
        // The ten-letter Copenhagen is drawn whole, while this eleven-letter name is cut to its
        // first eight letters followed by two dots.
        location.set(provider, "Amsterdamse");
        assertTrue(draw(painter).texts.contains("Amsterda.."));
    }

    private static RecordingCanvas draw(ch.belvavio.loop.painter.component.IPainter painter) {
        RecordingCanvas canvas = new RecordingCanvas();
        painter.onDraw(canvas);
        return canvas;
    }

    /** The icon a painter shows once its first frame has chosen it. */
    private static Bitmap icon(WeatherPainter painter) {
        draw(painter);
        // The second frame's first bitmap is taken as the icon, so the icon must be the first
        // bitmap that onDraw draws.
        return draw(painter).bitmaps.get(0);
    }

    private static String date(String format, Object... parts) {
        return String.format(Locale.ROOT, format, parts).replace("1", "I");
    }

    private void saveSun(long sunrise, long sunset) {
        prefs.saveWeather(app, "{\"sys\":{\"sunrise\":" + sunrise + ",\"sunset\":" + sunset + "}}");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
