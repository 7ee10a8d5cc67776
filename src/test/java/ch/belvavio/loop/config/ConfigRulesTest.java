/*
 * Checks the two lookups that turn a stored id into a Config. Themes are searched among solid and
 * gradient colours and backgrounds are found by id. An id that neither lookup knows yields a fixed
 * default.
 */
package ch.belvavio.loop.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ch.belvavio.loop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colour and background lookups the settings lists and the face rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void themeLookupSearchesSolidAndGradientAndFallsBackToPlainWhite() {
        // 5001 is the solid theme that SettingsTest's milano red row stores for the hour colour.
        Config solid = ConfigUtilKt.getThemeByID(app, 5001);
        assertEquals(app.getString(R.string.milano_red), solid.getTitle());
        assertEquals(R.color.milano_red, solid.getColor());
        assertTrue(solid.getColorConfig());

        // A gradient theme keeps its gradient colour in color and the plain colour in secondColor.
        Config gradient = ConfigUtilKt.getThemeByID(app, 5017);
        assertTrue(gradient.getGradient());
        assertEquals(R.color.gradient_dark_olive_green, gradient.getColor());
        assertEquals(R.color.dark_olive_green, gradient.getSecondColor());

        // The stored default (a view id) is no theme value.
        Config fallback = ConfigUtilKt.getThemeByID(app, R.id.color_1);
        assertEquals(app.getString(R.string.white), fallback.getTitle());
        assertEquals(5051, fallback.getValue());
        assertEquals(R.color.universal_grey, fallback.getColor());
        assertFalse(fallback.getColorConfig());
    }

    @Test
    public void backgroundLookupFallsBackToBlackWithoutDialImages() {
        Config darkGrey = ConfigUtilKt.getBackgroundById(app, 955);
        assertEquals(app.getString(R.string.dark_grey), darkGrey.getTitle());
        assertEquals(R.drawable.dgrey_background, darkGrey.getDialBg());
        assertEquals(R.drawable.dgrey_time, darkGrey.getTimeBg());

        // A view id is no background id, so black comes back as 954, the same value SettingsTest's
        // black row stores.
        Config fallback = ConfigUtilKt.getBackgroundById(app, R.id.theme_1);
        assertEquals(app.getString(R.string.black), fallback.getTitle());
        assertEquals(954, fallback.getValue());
        assertTrue(fallback.getBackgroundConfig());
        assertEquals(R.color.bg_black_gauge_bg, fallback.getGaugeBg());
        assertEquals(R.color.bg_black_info, fallback.getInfo());
        // The fallback has −1 for the dial and time images, which the test name reads as no dial
        // images. Its gauge and info colours still come from black's resources.
        assertEquals(-1, fallback.getDialBg());
        assertEquals(-1, fallback.getTimeBg());
    }
}
