package com.zeus.remoteconfig.config.engine.matcher;

import com.zeus.remoteconfig.config.engine.entity.ConditionResult;
import com.zeus.remoteconfig.config.engine.entity.ConditionRule;
import com.zeus.remoteconfig.config.engine.entity.RemoteParams;

/**
 * 条件规则匹配器
 */
public interface ConditionMatcher {

    /**
     * @return 匹配结果，不为 null
     */
    ConditionResult match(RemoteParams params, ConditionRule rule);
}
