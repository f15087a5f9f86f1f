/*
 * Callback fired when the game is exiting.
 */
package com.zeus.core.api.base;

/**
 * 游戏退出回调
 */
public interface OnGameExitListener {
    void onGameExit();
}
