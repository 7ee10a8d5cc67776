/*
 * Drives the watch's settings activities the way taps would. Each test builds ConfigActivity or a
 * chooser and clicks rows found by title through Host.row. It follows the activity each tap starts
 * by rebuilding it from the started intent, then reads the stored value back from
 * PreferenceHelper. Premium is turned on by TestStore.recordPurchase before ConfigActivity is
 * built, whose setup then stores it. Results between activities are passed by hand with
 * receiveResult, and the main looper is idled or polled where work is posted.
 */
package ch.belvavio.loop.config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.core.billing.BillingManager;
import ch.belvavio.loop.Host;
import ch.belvavio.loop.R;
import ch.belvavio.loop.permission.LocationPermissionActivity;
import ch.belvavio.loop.promo.PromotionInputActivity;

import com.android.billingclient.api.TestStore;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens on the watch: the list, the option menus, the step goal and the promo code.
 * ch.belvavio.core is instrumented so that RepeatSafeToast's System.currentTimeMillis() reads Robolectric's
 * clock, which starts afresh in each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ch.belvavio.core")
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.INSTANCE;

    @Test
    public void settingsRowsFollowStoredPreferences() {
        ConfigActivity fresh = settings();
        assertNull(Host.row(fresh, R.string.setting_step_goal));
        assertNotNull(Host.row(fresh, R.string.setting_buy_premium));
        assertNotNull(Host.row(fresh, R.string.setting_promotion));
        // Ambient mode is premium-only: without premium its row warns and changes nothing.
        int ambient = prefs.getAmbientMode(app);
        Host.row(fresh, R.string.setting_ambient_mode).performClick();
        assertEquals("Buy premium to unlock", ShadowToast.getTextOfLatestToast());
        assertEquals(ambient, prefs.getAmbientMode(app));

        // 85 as top info is what brings the step goal row, since
        // stepGoalStoresValidGoalAndWarnsOtherwise gets that row without any purchase.
        prefs.saveTopInfo(app, 85);
        TestStore.recordPurchase(app, BillingManager.Companion.getPremiumSku());
        // A new activity is needed so that its setup reads the recorded purchase.
        ConfigActivity premium = settings();
        assertNotNull(Host.row(premium, R.string.setting_step_goal));
        assertNull(Host.row(premium, R.string.setting_buy_premium));
        assertNull(Host.row(premium, R.string.setting_promotion));
    }

    @Test
    public void togglesFlipAndStore() {
        TestStore.recordPurchase(app, BillingManager.Companion.getPremiumSku());
        ConfigActivity settings = settings();

        Host.row(settings, R.string.setting_time_format).performClick();
        // The first tap gives 12, so the stored default is 24 and each tap flips between the two.
        assertEquals(12, prefs.getTimeFormat(app));
        assertEquals("12 " + app.getString(R.string.hour), subtitle(settings, R.string.setting_time_format));
        Host.row(settings, R.string.setting_time_format).performClick();
        assertEquals(24, prefs.getTimeFormat(app));

        Host.row(settings, R.string.setting_date_format).performClick();
        // Date format flips between MM.dd.yy and dd.MM.yy, starting from dd.MM.yy.
        assertEquals("MM.dd.yy", prefs.getDateFormat(app));
        Host.row(settings, R.string.setting_date_format).performClick();
        assertEquals("dd.MM.yy", prefs.getDateFormat(app));

        // With premium the ambient row toggles instead of warning: 8423 becomes 8424 and then 8423
        // again.
        Host.row(settings, R.string.setting_ambient_mode).performClick();
        assertEquals(8424, prefs.getAmbientMode(app));
        Host.row(settings, R.string.setting_ambient_mode).performClick();
        assertEquals(8423, prefs.getAmbientMode(app));
    }

    @Test
    public void moreDialsOpensTheStorePage() {
        ConfigActivity settings = settings();
        Host.row(settings, R.string.setting_more).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the action and the link's host are checked, not its path.
        assertEquals("play.google.com", store.getData().getHost());
    }

    @Test
    public void colourChosenThroughColoursElementsSolidHourIsStored() {
        // Hour colours are premium-only; the settings screen stores premium from the recorded purchase.
        TestStore.recordPurchase(app, BillingManager.Companion.getPremiumSku());
        ConfigActivity settings = settings();
        Host.row(settings, R.string.setting_colors).performClick();
        // Each tap starts the next chooser for result. next checks its class and rebuilds it from
        // that intent, so the extras the tap set carry over.
        ConfigOptionChooserActivity colours = next(settings, ConfigOptionChooserActivity.class);
        Host.row(colours, R.string.elements).performClick();
        ConfigOptionChooserActivity kinds = next(colours, ConfigOptionChooserActivity.class);
        Host.row(kinds, R.string.solid_color).performClick();
        ConfigOptionChooserActivity elements = next(kinds, ConfigOptionChooserActivity.class);
        Host.row(elements, R.string.hour).performClick();
        ConfigOptionChooserActivity solids = next(elements, ConfigOptionChooserActivity.class);
        Host.row(solids, R.string.milano_red).performClick();

        // 5001 is the milano red solid theme, as ConfigRulesTest's lookup confirms.
        assertEquals(5001, prefs.getHourColorThemeId(app));
        assertEquals(Activity.RESULT_OK, shadowOf(solids).getResultCode());
        assertTrue(solids.isFinishing());
    }

    @Test
    public void screenTimeIsChosenAfterTheConfirmDialog() {
        ConfigActivity settings = settings();
        Host.row(settings, R.string.setting_screen_time).performClick();
        // The intent is peeked, not taken, so next can still take it from the queue. It is kept to
        // route the dialog's result back.
        Intent ask = shadowOf(settings).peekNextStartedActivityForResult().intent;
        ConfirmDialog confirm = next(settings, ConfirmDialog.class);
        confirm.findViewById(R.id.okBtn).performClick();
        // Delivering the dialog's OK result to settings makes it start the screen time chooser
        // that next then takes.
        shadowOf(settings).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        ConfigOptionChooserActivity times = next(settings, ConfigOptionChooserActivity.class);
        Host.row(times, R.string.screen_time_10_sec).performClick();
        assertEquals(10, prefs.getScreenTime(app));
        assertTrue(times.isFinishing());
    }

    @Test
    public void optionMenusStoreTheChosenRow() {
        // Each pair is a chooser request code and a row title. The black row stores 954, the same
        // id as the background fallback in ConfigRulesTest.
        choose(957, R.string.black);
        assertEquals(954, prefs.getBackgroundThemeId(app));

        choose(820, R.string.week_start_day_monday);
        assertEquals(873, prefs.getWeekStartDay(app));

        // Temperature rows are titled by the value string, a space and the Celsius unit, so the
        // expected title is built the same way.
        String celsius = " " + app.getString(R.string.celsius);
        choose(807, app.getString(R.string.center_value_20) + celsius);
        assertEquals(20, prefs.getTemperatureCenterValue(app));

        choose(808, app.getString(R.string.gap_25) + celsius);
        assertEquals(25, prefs.getTemperatureGapValue(app));
    }

    @Test
    public void topInfoNeedsLocationPermissionOrCustomPlace() {
        int before = prefs.getTopInfo(app);
        // 804 is the top info chooser's request code.
        ConfigOptionChooserActivity infos = chooser(804);
        Host.row(infos, R.string.info_battery).performClick();
        assertEquals(before, prefs.getTopInfo(app));
        assertFalse(infos.isFinishing());
        assertEquals(LocationPermissionActivity.class.getName(),
                shadowOf(infos).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.row(infos, R.string.info_battery).performClick();
        // Once the permission is granted, the same row stores 81, the battery value, and closes
        // the chooser.
        assertEquals(81, prefs.getTopInfo(app));
        assertTrue(infos.isFinishing());
    }

    @Test
    public void stepGoalStoresValidGoalAndWarnsOtherwise() {
        prefs.saveTopInfo(app, 85);
        ConfigActivity settings = settings();
        Host.row(settings, R.string.setting_step_goal).performClick();
        StepGoalActivity goal = next(settings, StepGoalActivity.class);
        EditText input = goal.findViewById(R.id.etGoal);
        String warning = app.getString(R.string.input_step_warning);

        input.setText(" ");
        goal.findViewById(R.id.btOkay).performClick();
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertFalse(goal.isFinishing());

        // RepeatSafeToast reads Robolectric's clock, so advancing it 4 s lets the next warning
        // show and become the second toast counted below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        input.setText("0");
        goal.findViewById(R.id.btOkay).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(goal.isFinishing());
        // Zero is rejected too and leaves the stored goal at its default of 10000.
        assertEquals(10000, prefs.getStepGoal(app));

        input.setText("12345");
        goal.findViewById(R.id.btOkay).performClick();
        assertEquals(12345, prefs.getStepGoal(app));
        assertEquals(Activity.RESULT_OK, shadowOf(goal).getResultCode());
        assertTrue(goal.isFinishing());
    }

    @Test
    public void promotionCodeIsSentToThePhone() throws Exception {
        List<String> codes = new ArrayList<>();
        // Collects the code of each data item whose path is /promotion and ignores other paths.
        DataClient.OnDataChangedListener phone = events -> {
            for (DataEvent event : events) {
                if ("/promotion".equals(event.getDataItem().getUri().getPath())) {
                    codes.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("code"));
                }
            }
        };
        Wearable.getDataClient(app).addListener(phone);
        ConfigActivity settings = settings();
        Host.row(settings, R.string.setting_promotion).performClick();
        PromotionInputActivity promo = next(settings, PromotionInputActivity.class);
        EditText input = promo.findViewById(R.id.etPromotion);

        input.setText("  ");
        promo.findViewById(R.id.btOkay).performClick();
        assertEquals(app.getString(R.string.promotion_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(promo.isFinishing());

        input.setText(" SPRING24 ");
        // The surrounding spaces are trimmed before sending, as the poll below expects exactly
        // SPRING24.
        promo.findViewById(R.id.btOkay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
        assertTrue(promo.isFinishing());
        // The data item arrives asynchronously, so this polls up to 200 times with 10 ms sleeps.
        // The List.of equality also checks that the code was sent only once.
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(List.of("SPRING24"), codes);
    }

    private ConfigActivity settings() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Idling runs the work the setup posted before rows are looked up.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private ConfigOptionChooserActivity chooser(int request) {
        // The chooser takes its menu from the request extra, the same code a settings row starts
        // it with, such as 805 for bottom info.
        Intent intent = new Intent(app, ConfigOptionChooserActivity.class).putExtra("request", request);
        return Robolectric.buildActivity(ConfigOptionChooserActivity.class, intent).setup().get();
    }

    /** Picks the row titled title in the option menu for request, which then closes with OK. */
    private void choose(int request, Object title) {
        // title is an Object because callers pass both string resource ids and built text.
        ConfigOptionChooserActivity menu = chooser(request);
        Host.row(menu, title).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertTrue(menu.isFinishing());
    }

    /** Starts the activity the given one asked for, with the Intent it used. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivityForResult removes the intent from the queue, so each started
        // activity is followed once. A wrong class fails the assert before anything is built.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String subtitle(Activity activity, int title) {
        // Reads the row's subtitle as a String; the cast fails if subtitleView is no TextView.
        return ((TextView) Host.row(activity, title).findViewById(R.id.subtitleView)).getText().toString();
    }
}
