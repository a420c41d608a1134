/*
 * Error panel that inflates its own layout into this RelativeLayout and turns clicks on its
 * refresh, report and service views into calls on one ErrorClickListener.
 */
package com.norvarel.qu.open.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvarel.qu.open.R;

public class WebErrorView extends RelativeLayout {

    private ErrorClickListener listener;

    public WebErrorView(Context context) {
        this(context, null);
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, so the layout is inflated whether the view is built in code
     * or from XML.
     */
    public WebErrorView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.q_view_webview_error, this);
        // Each handler reads the listener at click time, so setListener may be called before or
        // after inflation, and clicks with no listener set do nothing.
        findViewById(R.id.vcw_btn_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRefreshClick();
            }
        });

        findViewById(R.id.vcw_view_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onReportClick();
            }
        });

        findViewById(R.id.vcw_view_kf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onServiceClick();
            }
        });
    }

    public void setListener(ErrorClickListener listener) {
        this.listener = listener;
    }

    public interface ErrorClickListener {

        void onRefreshClick();

        void onReportClick();

        void onServiceClick();
    }
}
