package com.norvarel.game.common.provider;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.words.GameApplication;
import com.norvarel.open.qbase.account.UserManager;
import com.norvarel.platform.datatracker.DefaultDataTrackerProvider;

/**
 * The app's tracker settings: its server's tracker/event, tracker/cmd and tracker/inno, the
 * logged-in user, and the app's package as its vest name.
 */
public class DataTrackerProvider extends DefaultDataTrackerProvider {

    @Override
    public String getVestName() {
        return App.get().getPackageName();
    }

    @Override
    public String getMemberId() {
        return UserManager.getUser().getMemberId();
    }

    @Override
    public String getServerAddress() {
        return GameApplication.serverUrl("tracker/event");
    }

    @Override
    public String getCmdServerAddress() {
        return GameApplication.serverUrl("tracker/cmd");
    }

    @Override
    public String getInnoServerAddress() {
        return GameApplication.serverUrl("tracker/inno");
    }
}
