/*
 * Turns one raw ConfigInfo into a RemoteConfigItem by parsing its rules text with fastjson: a JSON
 * array of rule objects, each holding a conditions array and a value. Each condition's param is
 * resolved to a ParamKey. A rule with an unknown param is dropped while the other rules are kept.
 * Any exception while parsing rejects the whole item. The key and default value pass through
 * unchanged.
 */
package com.zeus.remoteconfig.config.engine.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.engine.entity.ConditionRule;
import com.zeus.remoteconfig.config.engine.entity.ParamKey;
import com.zeus.remoteconfig.config.engine.entity.RemoteConfigItem;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认解析器，rules 格式：
 * [{"conditions":[{"param":"channel","op":"in","values":["a","b"]}],"value":"v"}]
 */
public class DefaultConfigParser implements ConfigParser {

    private static final String TAG = DefaultConfigParser.class.getName();

    /**
     * Returns null for a null info or an empty key, and also when the rules text throws while
     * parsing. Empty or absent rules text yields an item with an empty rule list.
     */
    @Override
    public RemoteConfigItem parse(ConfigInfo info) {
        if (info == null || TextUtils.isEmpty(info.getKey())) {
            LogUtils.w(TAG, "[invalid remote config] " + info);
            return null;
        }
        List<ConditionRule> rules = new ArrayList<>();
        if (!TextUtils.isEmpty(info.getRules())) {
            try {
                JSONArray ruleArray = JSON.parseArray(info.getRules());
                // A null array from parseArray leaves the rule list empty instead of failing.
                for (int i = 0; ruleArray != null && i < ruleArray.size(); i++) {
                    JSONObject ruleJson = ruleArray.getJSONObject(i);
                    // A null element inside the array is skipped rather than failing the item.
                    if (ruleJson == null) {
                        continue;
                    }
                    List<ConditionRule.Condition> conditions = new ArrayList<>();
                    JSONArray conditionArray = ruleJson.getJSONArray("conditions");
                    // Cleared when any condition fails to resolve, so the rule is dropped instead
                    // of matching on only part of its conditions.
                    boolean valid = true;
                    // A rule without a conditions array gets an empty condition list but is still
                    // added.
                    for (int j = 0; conditionArray != null && j < conditionArray.size(); j++) {
                        JSONObject conditionJson = conditionArray.getJSONObject(j);
                        // A null condition object also yields a null param, so it drops the rule
                        // the same way an unknown param name does.
                        ParamKey param = conditionJson != null ? ParamKey.fromKey(conditionJson.getString("param")) : null;
                        if (param == null) {
                            // 未知参数的条件无法判断，整条规则不生效
                            LogUtils.w(TAG, "[unknown condition param] " + info.getKey() + " " + conditionJson);
                            valid = false;
                            break;
                        }
                        List<String> values = new ArrayList<>();
                        JSONArray valueArray = conditionJson.getJSONArray("values");
                        // A missing values array gives an empty list, and each element is read as
                        // a string.
                        for (int k = 0; valueArray != null && k < valueArray.size(); k++) {
                            values.add(valueArray.getString(k));
                        }
                        // The op string is stored as given, possibly null, and is not checked
                        // here.
                        conditions.add(new ConditionRule.Condition(param, conditionJson.getString("op"), values));
                    }
                    if (valid) {
                        rules.add(new ConditionRule(conditions, ruleJson.getString("value")));
                    }
                }
            } catch (Exception e) {
                // A failure anywhere, such as rules text that is not valid JSON, discards the
                // whole item, not just the bad rule.
                LogUtils.e(TAG, "[parse remote config rules failed] " + info.getKey() + " " + e.getMessage());
                return null;
            }
        }
        // Rules keep the order they had in the JSON array.
        return new RemoteConfigItem(info.getKey(), info.getDefaultValue(), rules);
    }
}
