/*
 * Decides whether one rule applies to a set of parameters. match walks the rule's conditions in
 * order and stops at the first one that fails. matchCondition dispatches on the operator, and same
 * and compare parse both sides as doubles when ValueUtils.isDecimal accepts them. Each condition's
 * outcome is logged.
 */
package com.zeus.remoteconfig.config.engine.matcher;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.config.engine.entity.ConditionResult;
import com.zeus.remoteconfig.config.engine.entity.ConditionRule;
import com.zeus.remoteconfig.config.engine.entity.ParamKey;
import com.zeus.remoteconfig.config.engine.entity.RemoteParams;
import com.zeus.remoteconfig.config.util.ListUtils;
import com.zeus.remoteconfig.config.util.ValueUtils;

import java.util.List;

/**
 * 默认匹配器：规则内所有条件都满足（AND）时命中；没有条件的规则总是命中；
 * 参数缺失时条件不满足。数值型参数（版本、付费、时长、日期）按数值比较。
 */
public class DefaultConditionMatcher implements ConditionMatcher {

    private static final String TAG = DefaultConditionMatcher.class.getName();

    @Override
    public ConditionResult match(RemoteParams params, ConditionRule rule) {
        // Null inputs count as no match rather than as an error.
        if (params == null || rule == null) {
            return new ConditionResult(false, null);
        }
        List<ConditionRule.Condition> conditions = rule.getConditions();
        if (!ListUtils.isEmpty(conditions)) {
            for (ConditionRule.Condition condition : conditions) {
                // A condition without a param, or with a param absent from params, leaves actual
                // null. That fails the condition before matchCondition runs.
                String actual = condition.getParam() != null ? params.get(condition.getParam()) : null;
                boolean ok = actual != null && matchCondition(condition, actual);
                LogUtils.d(TAG, "[condition] " + condition + " actual=" + actual + " -> " + ok);
                if (!ok) {
                    return new ConditionResult(false, null);
                }
            }
        }
        return new ConditionResult(true, rule.getValue());
    }

    private boolean matchCondition(ConditionRule.Condition condition, String actual) {
        List<String> values = condition.getValues();
        String op = condition.getOp();
        // A missing op or an empty value list fails every operator, including the negated ne and
        // nin.
        if (op == null || ListUtils.isEmpty(values)) {
            return false;
        }
        // getParam is non-null here, because match calls this method only with a non-null actual,
        // and that needs a param.
        boolean numeric = condition.getParam().isNumeric();
        switch (op.toLowerCase()) {
            case "eq":
                return same(actual, values.get(0), numeric);
            case "ne":
                return !same(actual, values.get(0), numeric);
            case "in":
                return anySame(actual, values, numeric);
            case "nin":
                return !anySame(actual, values, numeric);
            case "gt":
                // The ordering operators ignore isNumeric. A non-numeric param such as channel can
                // still be ordered if both sides pass ValueUtils.isDecimal.
                return compare(actual, values.get(0)) > 0;
            case "ge":
                return compare(actual, values.get(0)) >= 0;
            case "lt":
                // lt and le negate compare instead of swapping its arguments. An INCOMPARABLE
                // result therefore still fails, as explained at the constant.
                return -compare(actual, values.get(0)) > 0;
            case "le":
                return -compare(actual, values.get(0)) >= 0;
            case "between":
                // Both ends are inclusive and at least two values are needed. With values [10,
                // 20], both 10 and 20 match and 20.5 does not.
                return values.size() >= 2 && compare(actual, values.get(0)) >= 0 && -compare(actual, values.get(1)) >= 0;
            case "prefix":
                // prefix and contains compare raw strings case-sensitively and ignore isNumeric. A
                // null entry is skipped.
                for (String v : values) {
                    if (v != null && actual.startsWith(v)) {
                        return true;
                    }
                }
                return false;
            case "contains":
                for (String v : values) {
                    if (v != null && actual.contains(v)) {
                        return true;
                    }
                }
                return false;
            default:
                LogUtils.w(TAG, "[unknown condition op] " + op);
                return false;
        }
    }

    private boolean anySame(String actual, List<String> values, boolean numeric) {
        for (String v : values) {
            if (same(actual, v, numeric)) {
                return true;
            }
        }
        return false;
    }

    private boolean same(String actual, String expected, boolean numeric) {
        if (expected == null) {
            return false;
        }
        // Only expected is trimmed. For a numeric param, "2.0" eq "2" matches if
        // ValueUtils.isDecimal accepts both. Otherwise, and for every non-numeric param, the
        // strings must be identical.
        if (numeric && ValueUtils.isDecimal(actual) && ValueUtils.isDecimal(expected.trim())) {
            return Double.parseDouble(actual) == Double.parseDouble(expected.trim());
        }
        return actual.equals(expected);
    }

    /**
     * 数值比较，返回 -1/0/1；任一方不是数值时返回 INCOMPARABLE，
     * 调用方按 compare(..) 或 -compare(..) 判断，两种写法都不会满足
     */
    private int compare(String actual, String expected) {
        if (expected == null || !ValueUtils.isDecimal(actual) || !ValueUtils.isDecimal(expected.trim())) {
            return INCOMPARABLE;
        }
        return Double.compare(Double.parseDouble(actual), Double.parseDouble(expected.trim()));
    }

    /**
     * Integer.MIN_VALUE is negative and equals its own negation through overflow. For example,
     * actual "abc" gives compare = MIN_VALUE, and -MIN_VALUE is still MIN_VALUE, so none of > 0,
     * >= 0, -x > 0 or -x >= 0 holds.
     */
    private static final int INCOMPARABLE = Integer.MIN_VALUE;
}
