/*
 * Hosts the face on a 400 by 400 bitmap holder and checks it from outside. Pixel probes on the
 * holder's bitmap show whether rings and gauges were painted, and RecordingCanvas frames from Host
 * give the texts and arc sweeps. Preferences written before startFace are read when the engine
 * starts. Later changes reach it through the settings activities, a battery broadcast or the
 * permission screen, with the main looper idled or polled until the effect shows.
 */
package ch.belvavio.loop;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;


import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.loop.config.ConfigActivity;
import ch.belvavio.loop.config.ConfigOptionChooserActivity;
import ch.belvavio.loop.permission.LocationPermissionActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The face as the Wear system hosts it: drawing, settings reaching it, battery and location permission. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BitmapSurfaceHolder holder;

    @Test
    public void faceDrawsTimeRingsAndChosenGaugesAndOnlyFullAmbientKeepsTheGauges() {
        // Both infos are set before the face starts. 8424 is the ambient setting under which the
        // asserts expect the gauges to stay in ambient.
        PreferenceHelper.INSTANCE.saveTopInfo(app, 81);
        PreferenceHelper.INSTANCE.saveBottomInfo(app, 82);
        PreferenceHelper.INSTANCE.saveAmbientMode(app, 8424);
        MyWatchFace.Engine engine = startFace();
        assertTrue(ringsDrawn());
        assertTrue(drawn(200, 48) && drawn(200, 352));
        RecordingCanvas canvas = Host.frame(engine);
        assertTrue(canvas.texts.containsAll(asList("0", "25", "50", "75", "100", "MON", "SUN")));

        engine.onAmbientModeChanged(true);
        assertTrue(ringsDrawn());
        assertTrue(drawn(200, 48) && drawn(200, 352));

        PreferenceHelper.INSTANCE.saveAmbientMode(app, 8423);
        // No looper idle follows, so the pixel asserts rely on invalidate redrawing into the
        // holder before it returns, with the new ambient setting taking effect.
        engine.invalidate();
        assertTrue(ringsDrawn());
        assertFalse(drawn(200, 48) || drawn(200, 352));
    }

    @Test
    public void bottomInfoChosenInSettingsReachesTheFace() throws Exception {
        MyWatchFace.Engine engine = startFace();
        assertFalse(drawn(200, 352));

        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        Host.row(settings, R.string.setting_bottom_info).performClick();
        ShadowActivity.IntentForResult chooserStart = shadowOf(settings).getNextStartedActivityForResult();
        // 805 is the request code the bottom info row starts its chooser with, and the chooser is
        // built from that same intent below.
        assertEquals(805, chooserStart.requestCode);

        // Granting location first lets the battery row store its choice. SettingsTest's top info
        // test shows that without the permission the row opens the permission screen instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConfigOptionChooserActivity chooser =
                Robolectric.buildActivity(ConfigOptionChooserActivity.class, chooserStart.intent).setup().get();
        Host.row(chooser, R.string.info_battery).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not route the chooser's result back by itself, so it is handed to the
        // settings activity explicitly.
        shadowOf(settings).receiveResult(chooserStart.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());

        // The choice reaches the running face asynchronously. The loop idles up to 200 times with
        // 10 ms sleeps, about 2 s, and the assert after it reports a timeout.
        for (int i = 0; i < 200 && !drawn(200, 352); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(drawn(200, 352));
        assertTrue(Host.frame(engine).texts.containsAll(asList("0", "75", "100")));
    }

    @Test
    public void batteryBroadcastLevelIsWhatTheBatteryGaugeShows() {
        PreferenceHelper.INSTANCE.saveBottomInfo(app, 81);
        // 81 is the value the battery row stores in SettingsTest.
        MyWatchFace.Engine engine = startFace();
        // 64 cannot be a time ring's number, so the text is the gauge's percentage.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64));
        shadowOf(getMainLooper()).idle();

        RecordingCanvas canvas = Host.frame(engine);
        assertTrue(canvas.texts.contains("64"));
        // The bottom gauge runs from 234 to 126 degrees: 64 % of that -108 degree range.
        float expectedSweep = -108f * 64 / 100;
        // The expected sweep is −108 × 64 / 100 = −69.12, compared within 0.01 to allow float
        // rounding.
        assertTrue(canvas.sweeps.stream().anyMatch(s -> Math.abs(s - expectedSweep) < 0.01f));
    }

    @Test
    public void grantedLocationPermissionGivesTheFacesWeatherPainterItsProvider() throws Exception {
        MyWatchFace.Engine engine = startFace();
        // The painter and its provider are private and read by reflection. No permission has been
        // granted yet, so the provider starts null.
        Object weatherPainter = field(engine, "weatherPainter");
        assertNull(field(weatherPainter, "weatherProvider"));

        // Advancing the clock 3 s lets the face's delayed request run, which starts
        // LocationPermissionActivity as a plain new activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationPermissionActivity.class.getName(), ask.getComponent().getClassName());
        LocationPermissionActivity permission =
                Robolectric.buildActivity(LocationPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // The shadow application is granted the permissions before the callback, so any permission
        // check made in response already sees them granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(permission.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());

        for (int i = 0; i < 200 && field(weatherPainter, "weatherProvider") == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(field(weatherPainter, "weatherProvider"));
    }

    private MyWatchFace.Engine startFace() {
        // holder is kept in a field because drawn and ringsDrawn read its bitmap, and calling them
        // before startFace would dereference null.
        holder = new BitmapSurfaceHolder(400, 400);
        MyWatchFace.Engine engine = Host.startFace(holder);
        shadowOf(getMainLooper()).idle();
        return engine;
    }

    /** The face's background is black; the gauges' arcs cross (200, 48) at the top and (200, 352) at the bottom. */
    private boolean drawn(int x, int y) {
        // A pixel counts as drawn when it is anything but opaque black, whatever colour the face
        // painted there.
        return holder.bitmap.getPixel(x, y) != Color.BLACK;
    }

    /** The hour, minute and second rings: radius 43.7 around (76.7, 200), (200, 200) and (323.3, 200). */
    private boolean ringsDrawn() {
        // y 156 and 244 lie about one radius above and below each centre's y of 200, so they hit
        // the top and bottom of each ring. The x values are the centres rounded.
        return drawn(77, 156) && drawn(200, 156) && drawn(323, 156)
                && drawn(77, 244) && drawn(200, 244) && drawn(323, 244);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, and
        // setAccessible opens private fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
