package com.norvarel.game.words;

import android.content.Intent;

import com.norvarel.game.words.ui.LauncherActivity;
import com.norvarel.game.words.ui.X5WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void launcherLogsInAndOpensTheGame() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        await("the game screen", () -> launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(X5WebViewActivity.class.getName()));
    }
}
