/*
 * Full-screen viewer that steps through image URLs passed in the intent. show records the index,
 * updates the "n / total" label, clears the old picture and starts a cached load tagged with that
 * index. loaded draws a bitmap only if its tag still equals the current index, so a slow earlier
 * load cannot replace the image now shown.
 */
package com.norvarel.qu.open.upload.showimages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarel.qu.open.R;
import com.norvarel.qu.open.single.image.ImageLoadListener;
import com.norvarel.qu.open.single.image.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the page's images ("image_urls") one at a time from "image_url_position"; a tap shows
 * the next one. Images are kept in the cache once loaded.
 */
public class QWebImageActivity extends Activity implements ImageLoadListener {
    private ArrayList<String> urls;
    private int position;
    private ImageView image;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q_activity_web_image);
        image = findViewById(R.id.q_web_image);
        index = findViewById(R.id.q_web_image_index);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // With no URLs there is nothing to show, so the screen closes at once.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        // The start index is clamped into range: with 3 URLs, 7 becomes 2 and -1 becomes 0.
        position = Math.max(0, Math.min(urls.size() - 1, getIntent().getIntExtra("image_url_position", 0)));
        // Taps wrap around: on the last of 3 images, (2 + 1) % 3 shows image 0.
        image.setOnClickListener(v -> show((position + 1) % urls.size()));
        show(position);
    }

    private void show(int position) {
        this.position = position;
        index.setText((position + 1) + " / " + urls.size());
        image.setImageBitmap(null);
        ImageLoader.loadImage(position, urls.get(position), true, true, getCacheDir().getAbsolutePath(), this);
    }

    @Override
    public void loaded(Object tag, Bitmap bitmap, String url) {
        // The tag is the boxed Integer index passed to loadImage, so equals compares it with the
        // boxed position.
        if (tag.equals(position) && bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    @Override
    public void progress(int loaded, int total) {
    }
}
