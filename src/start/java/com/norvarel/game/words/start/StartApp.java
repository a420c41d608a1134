package com.norvarel.game.words.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server on this machine, then the app under Robolectric from its
 * launcher, as the launcher icon starts it. The main looper runs; each screen the app comes to is
 * printed (its activity and visible text) and saved as target/screens/NN-Activity.png. It stops
 * when the app rests on a screen. Options (-D): stub.gameDataCode=N makes the game-data server
 * answer error N, stub.autoLoginRefused=true refuses the auto-login, start.phone=N logs in on the
 * login page with that phone number and the SMS code the server sent, start.retry=true taps retry
 * on the error view once, after the server answers again, start.sim=N puts a carrier's SIM with
 * that number in the device and taps the login page's one-step button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screens = new File("target/screens");
    private int shot;
    private boolean retried;

    /** The game's page as an offline package, before the app starts and asks for the list. */
    @BeforeClass
    public static void servePackage() throws Exception {
        StubServer.get().addPackage(1, "localhost", "/game/",
                Collections.singletonMap("index.html", "<!DOCTYPE html><title>Words</title>"), true);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.get();
        server.reset();
        server.gameDataCode = Integer.getInteger("stub.gameDataCode", 0);
        server.autoLoginRefused = Boolean.getBoolean("stub.autoLoginRefused");
        screens.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        if (System.getProperty("start.sim") != null) {
            ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
            telephony.setSimOperator("46000");
            telephony.setLine1Number(System.getProperty("start.sim"));
        }

        stack.push(Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        Activity shown = null;
        String shownText = null;
        long restingSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (top.isFinishing()) {
                finish();
                if (stack.isEmpty()) {
                    break;
                }
                continue;
            }
            String text = visibleText(top.getWindow().getDecorView());
            if (top != shown || !text.equals(shownText)) {
                shown = top;
                shownText = text;
                report(top, text);
                restingSince = System.currentTimeMillis();
                act(top, server);
            } else if (System.currentTimeMillis() - restingSince > 3000) {
                System.out.println("[start] the app rests on " + top.getClass().getSimpleName());
                summary(server);
                return;
            }
            Thread.sleep(50);
        }
        System.out.println("[start] stopped");
        summary(server);
    }

    /** What the stand-in server was asked, and what the web cache holds. */
    private static void summary(StubServer server) {
        System.out.println("[start] the server was asked: " + server.requests);
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5_local_cache/localhost/game");
        System.out.println("[start] the web cache holds: " + Arrays.toString(cache.list()));
    }

    /** What a user would do on this screen, when the options ask for it. */
    private void act(Activity top, StubServer server) throws Exception {
        String phone = System.getProperty("start.phone");
        if (phone != null && top.getClass().getSimpleName().equals("LoginActivity")) {
            ((EditText) top.findViewById(R.id.login_phone)).setText(phone);
            top.findViewById(R.id.login_get_code).performClick();
            long end = System.currentTimeMillis() + 10_000;
            while (!server.smsCodes.containsKey(phone) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) top.findViewById(R.id.login_sms_code)).setText(server.smsCodes.get(phone));
            top.findViewById(R.id.login_by_code).performClick();
        }
        View fast = top.findViewById(R.id.login_fast);
        if (System.getProperty("start.sim") != null && fast != null && fast.isShown()) {
            System.out.println("[start] tapping the one-step login");
            fast.performClick();
        }
        View retry = top.findViewById(R.id.retry_tv);
        if (Boolean.getBoolean("start.retry") && !retried && retry != null && retry.isShown()) {
            retried = true;
            server.gameDataCode = 0;
            System.out.println("[start] the server answers again; tapping retry");
            retry.performClick();
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = stack.peek();
        previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (previous.get().isFinishing()) {
            previous.stop().destroy();
            stack.pop();
        } else {
            previous.stop();
        }
        stack.push(controller);
    }

    private void finish() {
        ActivityController<? extends Activity> top = stack.pop();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> back = stack.peek();
        if (back != null) {
            back.restart().start().resume();
        }
    }

    private void report(Activity activity, String text) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("[start] screen " + name + ": " + text);
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] saved " + file.getPath());
        }
    }

    private static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText().toString().replace("\n", " "));
        }
        if (view instanceof WebView) {
            text.append(" | web page ").append(((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
