/*
 * Custom view that inflates its own layout holding a back text and a title text. The hosting
 * screen sets the back action, the title text and one color shared by both.
 */
package com.norvarel.qu.open.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarel.qu.open.R;

/**
 * The web screen's toolbar: a back action and the page's title.
 */
public class QToolBar extends RelativeLayout {
    private final TextView back;
    private final TextView title;

    public QToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view adds the layout as children, so the lookups below find their
        // views; findViewById gives null if an id is absent.
        LayoutInflater.from(context).inflate(R.layout.q_toolbar, this);
        back = findViewById(R.id.q_toolbar_back);
        title = findViewById(R.id.q_toolbar_title);
    }

    public void setBackActionClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setMainTitle(String text) {
        title.setText(text);
    }

    public void setMainTitleColor(int color) {
        // The back text is recolored too, so both texts always share one color.
        title.setTextColor(color);
        back.setTextColor(color);
    }
}
