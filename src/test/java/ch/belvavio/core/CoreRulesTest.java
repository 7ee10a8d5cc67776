/*
 * Checks two rules under Robolectric. On fresh preferences, the ensure flag starts at "1" and
 * flips on every call. RepeatSafeToast drops a repeat of the same text until more than 3500 ms
 * have passed, going by the shadow clock.
 */
package ch.belvavio.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules in ch.belvavio.core that the settings jobs rest on. The package is instrumented so that
 * RepeatSafeToast's System.currentTimeMillis() reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ch.belvavio.core")
public class CoreRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ensureFlagAlternatesFromOneOnFreshInstall() {
        // Robolectric starts each test with empty preferences, which is what makes the first
        // answer "1".
        assertEquals("1", PreferenceHelper.INSTANCE.getEnsureFlag(app));
        assertEquals("0", PreferenceHelper.INSTANCE.getEnsureFlag(app));
        assertEquals("1", PreferenceHelper.INSTANCE.getEnsureFlag(app));
    }

    @Test
    public void repeatSafeToastDropsTheSameMessageWithinItsWindow() {
        RepeatSafeToast.INSTANCE.show(app, "window rule");
        // The same text within the window is dropped, so only one toast is counted.
        RepeatSafeToast.INSTANCE.show(app, "window rule");
        assertEquals(1, ShadowToast.shownToastCount());

        // A different text is shown at once, so suppression applies per message.
        RepeatSafeToast.INSTANCE.show(app, "another message");
        assertEquals(2, ShadowToast.shownToastCount());

        // At exactly 3500 ms the repeat is still dropped, which means the window includes its end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3500));
        RepeatSafeToast.INSTANCE.show(app, "window rule");
        assertEquals("the window's end is still inside it", 2, ShadowToast.shownToastCount());

        // One more millisecond, 3501 ms in total, lets the same text show again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        RepeatSafeToast.INSTANCE.show(app, "window rule");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("window rule", ShadowToast.getTextOfLatestToast());
    }
}
