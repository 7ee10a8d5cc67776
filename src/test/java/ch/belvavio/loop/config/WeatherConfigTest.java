/*
 * Covers the custom weather place end to end. A shadow geocoder answers the location search from a
 * static list, and the chosen place is saved. WeatherConfigActivity turns the custom place on and
 * fetches weather, and the face then draws that weather. Data-layer events are collected to see
 * what was sent. Work finished off the main thread is awaited with poll, which idles the main
 * looper between short sleeps.
 */
package ch.belvavio.loop.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.core.model.PlacePrediction;
import ch.belvavio.loop.BitmapSurfaceHolder;
import ch.belvavio.loop.Host;
import ch.belvavio.loop.MyWatchFace;
import ch.belvavio.loop.Premium;
import ch.belvavio.loop.R;
import ch.belvavio.loop.RecordingCanvas;
import ch.belvavio.loop.config.location.LocationSearchActivity;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (weather for the custom place) and 8 (location search). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherConfigTest.ShadowNameGeocoder.class)
public class WeatherConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The platform geocoder's name lookup. Robolectric's ShadowGeocoder serves only the API 33
     * listener form; the blocking form the search calls would wait 15 s and fail.
     */
    @Implements(Geocoder.class)
    public static class ShadowNameGeocoder {
        /**
         * Static and shared by all tests in the class. Nothing resets it, so each test that
         * searches sets it first.
         */
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // subList returns a view capped at maxResults, so an empty list or maxResults of 0
            // yields no places.
            return places.subList(0, Math.min(maxResults, places.size()));
        }
    }

    @Test
    public void customPlaceWeatherReachesSettingsAndFace() throws Exception {
        PreferenceHelper.INSTANCE.saveWeatherUnit(app, 70); // imperial
        PreferenceHelper.INSTANCE.saveTopInfo(app, 84); // temperature gauge, scale 25..65
        // 25..65 is 45 minus and plus two gaps of 10.
        PreferenceHelper.INSTANCE.saveTemperatureCenterValue(app, 45);
        PreferenceHelper.INSTANCE.saveTemperatureGapValue(app, 10);
        // Premium is bought through a settings activity before the face and the weather screen
        // start, so both see it stored as on.
        Premium.buy(app);
        MyWatchFace.Engine engine = startFace();
        List<Integer> sent = new ArrayList<>();
        // Collects the id from every data event, whatever its path.
        Wearable.getDataClient(app).addListener(events -> {
            for (DataEvent event : events) sent.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getInt("id"));
        });

        ActivityController<WeatherConfigActivity> weather = Robolectric.buildActivity(WeatherConfigActivity.class).setup();
        weather.get().findViewById(R.id.rlCustomLocation).performClick();
        // The search is started as a plain activity, so getNextStartedActivity finds it rather
        // than the for-result queue.
        Intent searchIntent = shadowOf(weather.get()).getNextStartedActivity();
        assertEquals(LocationSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, searchIntent).setup().get();
        // Set after the search activity is built but before the query runs, which is when the
        // geocoder is called.
        ShadowNameGeocoder.places = Arrays.asList(address("Zurich", "Zurich, Switzerland", 47.3769, 8.5417));
        search(search, "Zurich").getChildAt(0).performClick();
        assertTrue(search.isFinishing());

        // Pausing and resuming makes the weather screen pick up the saved place before the toggle.
        weather.pause().resume();
        weather.get().findViewById(R.id.rlUseCustom).performClick();
        poll(() -> sent.size() >= 2); // 811 from the resume and from the toggle
        assertEquals(Arrays.asList(811, 811), sent);
        assertTrue(PreferenceHelper.INSTANCE.getCustomPlaceStatus(app));
        assertTrue(((CheckBox) weather.get().findViewById(R.id.cbCustomLoc)).isChecked());
        // 12.5 °C is 54.5 °F, the stored temperature, shown rounded as 55° because the unit is
        // imperial.
        assertEquals("55°", text(weather.get().findViewById(R.id.weatherInfo))); // 12.5 °C
        assertEquals("Zurich", text(weather.get().findViewById(R.id.locationInfo)));
        CurrentWeather stored = PreferenceHelper.INSTANCE.getWeatherData(app);
        assertEquals("Zurich", stored.getName());
        assertEquals(54.5, stored.getMain().getTemp(), 1e-9);
        assertEquals(3.2, PreferenceHelper.INSTANCE.getUvIndex(app).getValue(), 1e-9);

        engine.onTimeTick();
        idle();
        // The frame is read after a time tick and an idle, so it reflects the weather stored
        // above. (54.5 − 25) / 40 = 0.7375, and 0.7375 of 108 is the 79.65 sweep checked next.
        RecordingCanvas canvas = Host.frame(engine);
        assertTrue(canvas.texts.toString(), canvas.texts.contains("55°") && canvas.texts.contains("Zurich"));
        // 54.5 on the 25..65 scale fills 73.75 % of the 108° arc
        assertTrue(canvas.sweeps.toString(), canvas.sweeps.stream().anyMatch(s -> Math.abs(s - 79.65f) < 0.01f));
    }

    @Test
    public void customPlaceNeedsAPlaceFirst() {
        WeatherConfigActivity weather = Robolectric.buildActivity(WeatherConfigActivity.class).setup().get();
        // No place is stored in this test, so the toggle only warns.
        weather.findViewById(R.id.rlUseCustom).performClick();
        assertEquals("Please set a custom location first", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.INSTANCE.getCustomPlaceStatus(app));
        assertFalse(((CheckBox) weather.findViewById(R.id.cbCustomLoc)).isChecked());
    }

    @Test
    public void warningOkOpensWeatherSettingsThatTurnTheCustomPlaceOn() {
        PreferenceHelper.INSTANCE.saveCustomPlace(app, new PlacePrediction("p", "Tokyo, Japan", "Tokyo", "Japan", 35.6762, 139.6503));
        CustomLocationWarning warning = Robolectric.buildActivity(CustomLocationWarning.class).setup().get();
        warning.findViewById(R.id.okBtn).performClick();
        Intent intent = shadowOf(warning).getNextStartedActivity();
        assertTrue(warning.isFinishing());
        assertEquals(WeatherConfigActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(WeatherConfigActivity.key_is_requesting_custom_location, false));

        // Built from the warning's intent, the screen turns the custom place on at start without a
        // tap, because the place is already saved.
        WeatherConfigActivity weather = Robolectric.buildActivity(WeatherConfigActivity.class, intent).setup().get();
        idle();
        assertTrue(PreferenceHelper.INSTANCE.getCustomPlaceStatus(app));
        assertEquals("Tokyo, Japan", text(weather.findViewById(R.id.tvAddress)));
        assertEquals("Tokyo", text(weather.findViewById(R.id.locationInfo)));
    }

    @Test
    public void searchListsTheGeocodersPlacesAndATapSavesOne() throws Exception {
        ShadowNameGeocoder.places = Arrays.asList(
                address("Springfield", "Springfield, Illinois, USA", 39.7817, -89.6501),
                address("Springfield", "Springfield, Missouri, USA", 37.2090, -93.2923));
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etLocation)).setText("  ");
        // A query of only spaces counts as empty and gets the empty-search toast.
        search.findViewById(R.id.btSearch).performClick();
        assertEquals(search.getString(R.string.location_search_empty), ShadowToast.getTextOfLatestToast());

        RecyclerView rows = search(search, "Springfield");
        // Both Springfields come back as rows in the geocoder's order, the second being the
        // Missouri one.
        assertEquals(2, rows.getChildCount());
        assertEquals("Springfield", text(rows.getChildAt(1).findViewById(R.id.tvPrimaryAddress)));
        assertEquals("Missouri", text(rows.getChildAt(1).findViewById(R.id.tvSecondaryAddress)));
        // A row that has no position yet, as while the list is replaced, ignores a tap.
        rows.getAdapter().createViewHolder(rows, 0).itemView.performClick();
        assertFalse(search.isFinishing());
        // Tapping a laid-out row saves that row's place, with the full address line and
        // coordinates, and closes the search.
        rows.getChildAt(1).performClick();
        PlacePrediction saved = PreferenceHelper.INSTANCE.getCustomPlace(app);
        assertEquals("Springfield, Missouri, USA", saved.getAddress());
        assertEquals(37.2090, saved.getLat(), 1e-9);
        assertEquals(-93.2923, saved.getLon(), 1e-9);
        assertTrue(search.isFinishing());
    }

    private MyWatchFace.Engine startFace() {
        // Idling lets the engine's posted start-up work run before tests read from it.
        MyWatchFace.Engine engine = Host.startFace(new BitmapSurfaceHolder(400, 400));
        idle();
        return engine;
    }

    /** Types the query, taps search and waits for the rows the search thread sets. */
    private static RecyclerView search(LocationSearchActivity search, String query) throws InterruptedException {
        ((EditText) search.findViewById(R.id.etLocation)).setText(query);
        // The search runs on its own thread, so the rows are polled for. Measuring and laying out
        // at 2000 pixels high then attaches them so getChildAt works.
        search.findViewById(R.id.btSearch).performClick();
        RecyclerView rows = search.findViewById(R.id.rvLocations);
        poll(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 2000);
        return rows;
    }

    private static Address address(String locality, String line, double lat, double lon) {
        // Only the locality, the first address line and the coordinates are set, which is all the
        // asserts read back.
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of a 10 ms sleep and a looper idle, about 2 s. On timeout it
        // returns silently and leaves the caller's assert to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static String text(android.view.View view) {
        // The cast throws ClassCastException if the view is no TextView.
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs every task due on the main looper now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
