/*
 * Starts the face with a custom place turned on, then checks premium twice. After a tap on the buy
 * row, the stored status stays off and the frame has neither date nor city. After a purchase is
 * recorded in TestStore and a new settings activity is built, the status is on, the buy and
 * promotion rows are gone, and the same engine's next frame shows both.
 */
package ch.belvavio.loop.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.core.billing.BillingManager;
import ch.belvavio.core.model.PlacePrediction;
import ch.belvavio.loop.BitmapSurfaceHolder;
import ch.belvavio.loop.Host;
import ch.belvavio.loop.MyWatchFace;
import ch.belvavio.loop.R;

import com.android.billingclient.api.TestStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the buy row's purchase stays unpaid; only a purchase the store holds turns premium on. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyARecordedPurchaseTurnsPremiumOn() {
        PreferenceHelper.INSTANCE.saveCustomPlace(app, new PlacePrediction("p", "Tokyo, Japan", "Tokyo", "Japan", 35.6762, 139.6503));
        PreferenceHelper.INSTANCE.saveCustomPlaceStatus(app, true); // the face has weather to show
        MyWatchFace.Engine engine = Host.startFace(new BitmapSurfaceHolder(400, 400));
        // The expected text uses dd.MM.yy, the date format SettingsTest toggles back to, in the
        // default locale with each 1 replaced by I. A day of 21 is therefore looked for as 2I.
        String today = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(new Date()).replace("1", "I");

        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        Host.row(settings, R.string.setting_buy_premium).performClick();
        idle();
        assertFalse(PreferenceHelper.INSTANCE.getPremiumStatus(app));
        List<String> texts = Host.frame(engine).texts;
        // The drawn texts are the assert message, so a failure shows what the frame held.
        assertFalse(texts.toString(), texts.contains(today) || texts.contains("Tokyo"));

        TestStore.recordPurchase(app, BillingManager.Companion.getPremiumSku());
        // A new activity is built because the asserts expect settings setup to read the store's
        // purchase and save premium.
        settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        idle();
        assertTrue(PreferenceHelper.INSTANCE.getPremiumStatus(app));
        assertTrue(Host.row(settings, R.string.setting_buy_premium) == null && Host.row(settings, R.string.setting_promotion) == null);
        texts = Host.frame(engine).texts;
        assertTrue(texts.toString(), texts.contains(today) && texts.contains("Tokyo"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
