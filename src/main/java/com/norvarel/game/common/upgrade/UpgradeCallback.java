package com.norvarel.game.common.upgrade;

/**
 * Called once when the upgrade check is over, whatever its outcome.
 */
public interface UpgradeCallback {
    void onFinished();
}
