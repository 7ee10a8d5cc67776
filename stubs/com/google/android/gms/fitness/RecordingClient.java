// Stand-in for Google Fit (play-services-fitness): the recording side of the Fit service. A step
// subscription listens to the platform step-counter sensor and adds up today's steps from the
// first reading after subscribing; one recording per application (that is, per process).
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Calendar;

public final class RecordingClient {
    private static Context recordingApp;
    private static long day;
    private static float lastReading;
    private static int daySteps;

    private static final SensorEventListener STEP_LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            count(event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final Context context;

    RecordingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> subscribe(DataType dataType) {
        // Other types succeed here without recording anything, unlike Fit, which subscribes to
        // them.
        if (dataType == DataType.TYPE_STEP_COUNT_DELTA) {
            startRecording(context);
        }
        return Tasks.forResult(null);
    }

    /** Today's steps counted so far; 0 before the first step of the day. */
    static synchronized int todaySteps() {
        return startOfToday() == day ? daySteps : 0;
    }

    private static synchronized void startRecording(Context app) {
        if (app == recordingApp) return;
        // The count lives only in this process and restarts at zero, unlike Fit, which keeps
        // recordings across restarts.
        recordingApp = app;
        day = startOfToday();
        lastReading = -1;
        daySteps = 0;
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter != null) {
            sensorManager.registerListener(STEP_LISTENER, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** reading is the sensor's count since boot; the steps since the previous reading go to today. */
    private static synchronized void count(float reading) {
        long today = startOfToday();
        if (today != day) {
            day = today;
            daySteps = 0;
        }
        if (lastReading >= 0) {
            daySteps += (int) (reading - lastReading);
        }
        lastReading = reading;
    }

    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
