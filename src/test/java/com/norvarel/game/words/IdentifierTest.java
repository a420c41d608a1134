/*
 * Checks the device identifiers the app loads when it starts. It reads oaid and vaid from the
 * identifier service's preferences, waits until the manager holds the same oaid, and asks the
 * content provider's get_vaid method for the vaid.
 */
package com.norvarel.game.words;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.norvarel.open.manager.JFIdentifierManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The identifiers as the app loads them when it starts. This class runs in a JVM of its own (see
 * the pom), as they are loaded once a process.
 */
public class IdentifierTest extends AppTest {

    @Test
    public void theDevicesIdentifiersAreAnsweredByTheManagerAndTheProvider() {
        // What the device's identifier service (its stand-in) answered for this install.
        String oaid = app.getSharedPreferences("device_identifier_service", Context.MODE_PRIVATE).getString("oaid", "");
        String vaid = app.getSharedPreferences("device_identifier_service", Context.MODE_PRIVATE).getString("vaid", "");
        assertFalse(oaid.isEmpty());
        // Loading runs apart from the test thread, so the manager's oaid is awaited.
        await("the identifiers loaded", () -> oaid.equals(JFIdentifierManager.getInstance().getIdentifierModel().getOaid()));

        // The provider's authority is the package name plus .provide.OaidContentProvider.
        Bundle answer = app.getContentResolver().call(
                Uri.parse("content://" + app.getPackageName() + ".provide.OaidContentProvider"), "get_vaid", null, null);
        assertEquals(vaid, answer.getString("vaid"));
        assertEquals(oaid, JFIdentifierManager.getInstance().getOaid());
    }
}
