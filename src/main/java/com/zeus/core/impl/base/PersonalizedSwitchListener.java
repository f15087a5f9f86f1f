/*
 * Callback reporting whether personalized recommendations are switched on.
 */
package com.zeus.core.impl.base;

/**
 * 个性化推荐开关回调
 */
public interface PersonalizedSwitchListener {
    void personalizedSwitch(boolean isSwitchOpen);
}
