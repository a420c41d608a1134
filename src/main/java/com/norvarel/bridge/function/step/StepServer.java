/*
 * Keeps one process-wide listener on the step counter, created by the first getInstance call, and
 * persists every reading in the step_counter preferences so counts survive restarts. Sensor
 * callbacks and getters are synchronized on the instance, so a read never sees a half-written day.
 */
package com.norvarel.bridge.function.step;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norvarel.framework.core.common.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Steps from the device's step counter. The counter counts since the device booted; the first
 * reading of each day is kept as that day's start, so today's steps are the reading less it.
 */
public class StepServer implements SensorEventListener {
    private static StepServer instance;
    private final SharedPreferences prefs;
    private final boolean countSensor;
    private int recordStepCount;

    private StepServer(Context context) {
        prefs = context.getSharedPreferences("step_counter", Context.MODE_PRIVATE);
        // Starts from the last saved reading, so the getters can answer before the first sensor
        // event arrives.
        recordStepCount = prefs.getInt("record", 0);
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Without a counter no listener is registered, and the counts stay at their saved values.
        countSensor = sensor != null;
        if (countSensor) {
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static synchronized StepServer getInstance() {
        if (instance == null) {
            // App.init must have run first, because the preferences and the sensor service come
            // from App.get().
            instance = new StepServer(App.get());
        }
        return instance;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        recordStepCount = (int) event.values[0];
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences.Editor editor = prefs.edit().putInt("record", recordStepCount);
        // Resets the day's start on a new calendar day, or when the reading falls below the start,
        // as after a reboot: with a start of 5000, a reading of 120 makes 120 the new start.
        if (!today.equals(prefs.getString("day", null)) || prefs.getInt("day_start", 0) > recordStepCount) {
            editor.putString("day", today).putInt("day_start", recordStepCount);
        }
        editor.commit();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public synchronized int getTodayStepCount() {
        // With no start saved, the default equals the reading and the result is 0; a reading of
        // 5300 with a start of 5000 gives 300.
        return Math.max(0, recordStepCount - prefs.getInt("day_start", recordStepCount));
    }

    public synchronized int getRecordStepCount() {
        return recordStepCount;
    }

    public boolean getCountSensor() {
        return countSensor;
    }
}
