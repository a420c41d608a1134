/*
 * Checks device-facing bridge calls against what Robolectric's shadows report: system and app
 * info, installed apps, position, clipboard, storage, the log file and step counts. Each test
 * opens the game and calls through callAndWait. payload reads the answer's data, whether it
 * arrives as an object or as text. The step test adds its sensor before opening the game and then
 * feeds readings to the registered listeners.
 */
package com.norvarel.game.words;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

import com.norvarel.bridge.function.step.StepServer;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceHandlersTest extends BridgeTestBase {

    /**
     * Some handlers put an object under "data" and others put JSON text, so both forms are
     * accepted. Any other type fails the cast.
     */
    private JSONObject payload(JSONObject answer) throws Exception {
        Object data = answer.get("data");
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject((String) data);
    }

    @Test
    public void basicCallsAnswerWhatTheDeviceSays() throws Exception {
        openGame();
        assertEquals(Build.MODEL, payload(callAndWait("getSystemInfo", null)).getString("model"));
        assertEquals(app.getPackageName(), payload(callAndWait("getAppInfo", null)).getString("packageId"));
        assertEquals("0.0.1.5", payload(callAndWait("getNativeBridgeVersion", null)).getString("qapp_version"));
        // syncMethodExample is read as raw text through answer, since its argument is not JSON.
        assertEquals("true", answer("syncMethodExample", new JSONObject()));
        JSONObject installed = new JSONObject().put("packageName", app.getPackageName());
        // The handler answers exists 0 for the app's own package and 1 for an unknown one, and the
        // test fixes that mapping.
        assertEquals(0, payload(callAndWait("checkAppExist", installed)).getInt("exists"));
        assertEquals(1, payload(callAndWait("checkAppExist", new JSONObject().put("packageName", "no.such.app"))).getInt("exists"));
        String first = payload(callAndWait("doQDataEncrypt", new JSONObject().put("a", 1))).getString("encrypt");
        String second = payload(callAndWait("doQDataEncrypt", new JSONObject().put("a", 2))).getString("encrypt");
        // The output must be non-empty and must differ for the inputs {"a":1} and {"a":2}.
        assertTrue(first.length() > 0 && !first.equals(second));
    }

    @Test
    public void openAppStartsAnInstalledAppOnly() throws Exception {
        openGame();
        callAndWait("openApp", new JSONObject().put("packageName", "no.such.app"));
        // For an unknown package nothing is started from the game screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        callAndWait("openApp", new JSONObject().put("packageName", app.getPackageName()));
        // The launch is looked for on the application rather than on the game screen, so the
        // handler starts it from the application context.
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void thePositionNeedsThePermissionComesFromTheLocationServiceAndIsKept() throws Exception {
        openGame();
        // Before setDeviceFix grants location, the call answers errcode 1.
        assertEquals(1, callAndWait("getCurrentPosition", null).getInt("errcode"));
        setDeviceFix(31.23, 121.47);
        JSONObject position = payload(callAndWait("getCurrentPosition", null));
        assertEquals(31.23, position.getDouble("latitude"), 1e-6);
        assertEquals(121.47, position.getDouble("longitude"), 1e-6);
        // After the position call, the ad-side getLocation answers the same coordinates under lat
        // and lon.
        JSONObject adLocation = new JSONObject(callAndWait("getLocation", null).getString("data"));
        assertEquals(31.23, adLocation.getDouble("lat"), 1e-6);
        assertEquals(121.47, adLocation.getDouble("lon"), 1e-6);
    }

    @Test
    public void clipboardStorageAndLogKeepWhatThePageGives() throws Exception {
        openGame();
        callAndWait("setClipboardData", new JSONObject().put("content", "hello"));
        assertEquals("hello", payload(callAndWait("getClipboardData", null)).getString("data"));
        // setClipboardData takes either an object with content or plain text, and reads back the
        // same in both cases.
        callAndWait("setClipboardData", "plain words");
        assertEquals("plain words", payload(callAndWait("getClipboardData", null)).getString("data"));
        JSONObject missing = callAndWait("getStorage", new JSONObject().put("key", "nothing"));
        // A key never stored answers errcode 1 along with this exact errmsg text.
        assertEquals(1, missing.getInt("errcode"));
        assertEquals("获取失败", missing.getString("errmsg"));
        assertEquals(0, callAndWait("setStorage", "level 7").getInt("errcode"));
        // A plain-text setStorage answers 0, yet reading the key "level" afterwards still answers
        // errcode 1.
        assertEquals(1, callAndWait("getStorage", "level").getInt("errcode"));
        callAndWait("writeCulog", "first line");
        callAndWait("writeCulog", "second line");
        // Both lines are found in files/culog/culog.log, so the second write adds to the file
        // rather than replacing it.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "culog/culog.log").toPath()));
        assertTrue(log, log.contains("first line") && log.contains("second line"));
    }

    @Test
    public void stepsCountFromTheDaysFirstReading() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The counter is added before openGame, so it already exists when the game screen starts.
        sensors.addSensor(counter);
        openGame();
        assertTrue(payload(callAndWait("getStepCount", null)).getBoolean("countSensor"));
        // Two cumulative readings are sent: 1000, then 1250. Today's count is measured from the
        // day's first reading, 1250 − 1000 = 250, while recordStepCount keeps the raw last
        // reading, 1250.
        for (float steps : new float[]{1000, 1250}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{steps}).build());
        }
        JSONObject count = payload(callAndWait("getStepCount", null));
        assertEquals(250, count.getInt("todayStepCount"));
        assertEquals(1250, count.getInt("recordStepCount"));
    }
}
