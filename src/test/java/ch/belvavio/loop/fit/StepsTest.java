/*
 * Robolectric tests of step counting and of the Fit sign-in screen, both relying on an account
 * that signIn stores. The first test fakes a step counter, starts the face with the steps gauge
 * chosen, sends two readings between two time ticks, and checks the stored count and the drawn
 * arc. The second opens the Fit screen signed out and then signed in, and checks its text and
 * which button shows. signOut clears the account after each test so that no sign-in carries over.
 */
package ch.belvavio.loop.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ch.belvavio.core.PreferenceHelper;
import ch.belvavio.loop.BitmapSurfaceHolder;
import ch.belvavio.loop.Host;
import ch.belvavio.loop.MyWatchFace;
import ch.belvavio.loop.R;
import ch.belvavio.loop.RecordingCanvas;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 10: steps counted with Fit access reach the steps gauge; the Fit screen without an account. */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        zzp.zzd(app).clear();
    }

    @Test
    public void countedStepsReachTheStepsGauge() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's shadow sensor manager reports only sensors added to it, so the face can
        // find a step counter only after this registration.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(counter);
        PreferenceHelper.INSTANCE.saveBottomInfo(app, 85); // steps gauge
        MyWatchFace.Engine engine = Host.startFace(new BitmapSurfaceHolder(400, 400));

        engine.onTimeTick(); // subscribes the step recording
        // Drains the main looper so that whatever the tick set going has run before any reading is
        // sent.
        idle();
        // The step counter reports a running total, so readings of 1000 and then 4000 stand for
        // the 3000 steps asserted below.
        for (float count : new float[] {1000, 4000}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {count}).build());
        }
        // A second tick and drain give the face its turn to store the count before getSteps reads
        // it.
        engine.onTimeTick();
        idle();
        assertEquals(3000, PreferenceHelper.INSTANCE.getSteps(app));

        // The expected sweep works out as 0.3 of -108, which is -32.4 degrees, allowed 0.01 either
        // way; on failure the message lists every recorded sweep.
        RecordingCanvas canvas = Host.frame(engine);
        // 3000 of the 10000 goal on the bottom gauge's -108° arc
        assertTrue(canvas.sweeps.toString(), canvas.sweeps.stream().anyMatch(s -> Math.abs(s + 32.4f) < 0.01f));
    }

    @Test
    public void fitScreenShowsTheAccountState() throws Exception {
        zzp.zzd(app).clear();
        // setup() takes the activity through create, start and resume, so the screen shows the
        // account state it read on opening.
        ActivityController<FitPermissionActivity> screen = Robolectric.buildActivity(FitPermissionActivity.class).setup();
        assertEquals(app.getString(R.string.message_fit_logout), text(screen.get(), R.id.info));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.logout).getVisibility());
        screen.pause().stop().destroy();

        signIn();
        screen = Robolectric.buildActivity(FitPermissionActivity.class).setup();
        assertEquals("Signed in as Ann (ann@example.com)", text(screen.get(), R.id.info));
        assertEquals(View.GONE, screen.get().findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.logout).getVisibility());
        screen.pause().stop().destroy();
    }

    /** Stores an account that granted the Fit activity and location read scopes as last signed in. */
    private void signIn() throws Exception {
        // The expiration time is one hour past now, in seconds, so the stored account is still
        // current during the test; only the activity and location read fitness scopes are granted.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"ann@example.com\","
                + "\"displayName\":\"Ann\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ","
                + "\"obfuscatedIdentifier\":\"ann\",\"grantedScopes\":["
                + "\"https://www.googleapis.com/auth/fitness.activity.read\","
                + "\"https://www.googleapis.com/auth/fitness.location.read\"]}");
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
    }

    private static String text(FitPermissionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
