/*
 * Web view activity that adds a QToolBar to the base layout. It wires the toolbar's back action to
 * this activity and keeps its colors and title in step with the page.
 */
package com.norvarel.qu.open;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import com.norvarel.qu.open.ui.toolbar.QToolBar;

public class QWebViewActivity extends AbstractWebViewActivity {
    private QToolBar mToolBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbarView();

    }

    /**
     * Runs after super.onCreate, when the toolbar layout is available. If the layout or the view
     * is missing, mToolBar stays null and later color and title updates are skipped.
     */
    private void initToolbarView() {
        RelativeLayout toolBarLayout = getToolbarLayout();
        if(toolBarLayout != null){
            mToolBar =  (QToolBar)toolBarLayout.findViewById(R.id.q_toolbar);
            if(mToolBar != null){
                mToolBar.setBackActionClickListener(this);
                mToolBar.setBackgroundColor(getResources().getColor(R.color.q_white));
            }
        }
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.q_toolbar_layout;
    }

    @Override
    public void setToolBarColor(int tintColor, int bgColor) {
        super.setToolBarColor(tintColor, bgColor);
        if(mToolBar != null){
            mToolBar.setBackgroundColor(bgColor);
            mToolBar.setMainTitleColor(tintColor);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Titles go only to the toolbar, and the super method is not called.
        if(mToolBar != null){
            mToolBar.setMainTitle(title);
        }

    }


}
