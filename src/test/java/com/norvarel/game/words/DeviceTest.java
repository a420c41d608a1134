/*
 * Tests two services under native graphics that the page does not reach through the bridge. The
 * location service is bound the way a client process would bind it and must pass on the device's
 * fix. The image loader must fetch a URL from the server once and serve later loads from its disk
 * cache.
 */
package com.norvarel.game.words;

import android.content.Intent;
import android.graphics.Bitmap;

import com.norvarel.qu.open.single.image.ImageLoadListener;
import com.norvarel.qu.open.single.image.ImageLoader;
import com.norvarel.qukan.lib.location.IMPLLocationService;
import com.norvarel.qukan.lib.location.LocationCallback;
import com.norvarel.qukan.lib.location.LocationService;
import com.norvarel.qukan.lib.location.MapLocationModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under native graphics, as the start runs the app; in a JVM of its own (see the pom), as a
 * graphics mode is one sandbox, with one stand-in server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends AppTest {

    @Test
    public void aClientBoundToTheLocationServiceGetsTheDevicesFix() throws Exception {
        setDeviceFix(31.2304, 121.4737);

        // onBind's binder is wrapped with asInterface, the same path a client takes after binding.
        IMPLLocationService service = Robolectric.setupService(IMPLLocationService.class);
        LocationService bound = LocationService.LocationServiceStub.asInterface(
                service.onBind(new Intent(app, IMPLLocationService.class)));
        List<MapLocationModel> fixes = new ArrayList<>();
        bound.register(new LocationCallback.LocationCallbackStub() {
            @Override
            public void onLocation(MapLocationModel model) {
                fixes.add(model);
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        });
        // The fix arrives asynchronously, so it is awaited. The 8 m accuracy comes from
        // setDeviceFix.
        await("the fix", () -> !fixes.isEmpty());
        assertNotNull(fixes.get(0));
        assertEquals(31.2304, fixes.get(0).latitude, 1e-9);
        assertEquals(121.4737, fixes.get(0).longitude, 1e-9);
        assertEquals(8f, fixes.get(0).accuracy, 0f);
    }

    @Test
    public void anImageIsFetchedOnceAndThenReadFromTheCache() {
        String url = server.BASE + "img/tile.png";
        // The cache folder is under the app's cache directory, which each test gets fresh.
        String cacheDir = new File(app.getCacheDir(), "images").getAbsolutePath();
        List<Bitmap> loaded = new ArrayList<>();
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void loaded(Object tag, Bitmap bitmap, String u) {
                loaded.add(bitmap);
            }

            @Override
            public void progress(int done, int total) {
            }
        };
        ImageLoader.loadImage(0, url, true, true, cacheDir, listener);
        await("the image", () -> loaded.size() == 1);
        // The served tile is 120 px wide.
        assertEquals(120, loaded.get(0).getWidth());
        // A call for a URL still being loaded is dropped, so the second one is made until it answers.
        long[] last = {0};
        await("the image again", () -> {
            // A retry is sent at most every 300 ms, and only while fewer than two bitmaps have
            // arrived.
            if (loaded.size() < 2 && System.currentTimeMillis() - last[0] > 300) {
                last[0] = System.currentTimeMillis();
                ImageLoader.loadImage(1, url, true, true, cacheDir, listener);
            }
            return loaded.size() >= 2;
        });
        assertEquals(120, loaded.get(1).getWidth());
        // Only one GET reached the server, so the second bitmap was read from the cache.
        assertEquals(1, server.count("GET /img/tile.png"));
    }
}
