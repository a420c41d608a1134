/*
 * Lets a game page configure or restart the mini game, dismiss the loading view, set a
 * description, and show or hide the game and gift menus.
 */
package com.norvarel.bridge.base.commoninterface;

/**
 * The game screen, as the game's page drives it. Each takes the page's arguments.
 */
public interface IGameActivity {
    void configMiniGame(Object params);

    void hideLoadingView(Object params);

    boolean isShowGameGiftMenu(Object params);

    void hideGameGiftMenu(Object params);

    void showGameGiftMenu(Object params);

    void hideGameMenu(Object params);

    void showGameMenu(Object params);

    void setDescription(Object params);

    void restartMiniGame(Object params);
}
