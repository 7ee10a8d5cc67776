package ch.belvavio.loop;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import ch.belvavio.core.billing.BillingManager;
import ch.belvavio.loop.config.ConfigActivity;

import com.android.billingclient.api.TestStore;

import org.robolectric.Robolectric;

/** Premium as a buyer gets it: a purchase in the store stand-in, stored by the settings screen's billing. */
public final class Premium {
    /**
     * Not meant to be instantiated; buy() is the only entry point.
     */
    private Premium() {
    }

    /**
     * The purchase must be recorded before the settings screen is set up, because that screen's
     * billing reads the store during setup and stores premium. Idling then runs the callbacks it
     * posted.
     */
    public static void buy(Application app) {
        TestStore.recordPurchase(app, BillingManager.Companion.getPremiumSku());
        Robolectric.buildActivity(ConfigActivity.class).setup();
        shadowOf(getMainLooper()).idle();
    }
}
