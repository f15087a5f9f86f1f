/*
 * Contract for a channel user service plugin. It extends IService with login, player info, exit,
 * real-name and channel activity calls, and DefaultUserService is the fallback implementation.
 */
package com.zeus.user.impl.ifc;

import com.zeus.core.impl.base.IService;
import com.zeus.user.api.activities.OnGiveGoldListener;
import com.zeus.user.api.activities.OnQueryGoldListener;
import com.zeus.user.api.entity.ExtraPlayerInfo;

/**
 * 渠道用户服务插件（服务配置 key: user_service）
 */
public interface IUserService extends IService {

    /**
     * 是否支持某功能，如 userAuth、realNameCertification、selfRealNameCertification、openIndulgence
     */
    boolean isSupportMethod(String name);

    /**
     * Results arrive through the listener, and DefaultUserService answers 301 here.
     */
    void login(OnChannelLoginListener listener);

    void submitPlayerInfo(ExtraPlayerInfo playerInfo);

    void exit();

    void gameForum();

    void gameRecommend(OnGameRecommendCallback callback);

    void leisureGameSubject();

    void realNameCertification(OnChannelRealNameCertificationListener listener);

    void reportGameState(int state);

    void sendGameInfo(int pid, String rid);

    void giveGold(String aid, int num, OnGiveGoldListener listener);

    void queryGold(String aid, String openId, OnQueryGoldListener listener);
}
