/*
 * Pairs a list of conditions with the value a rule yields. Each Condition holds a parameter, an
 * operator string and its operand list, and DefaultConditionMatcher reads them through these
 * getters. The op is stored as given, and the matcher lowercases it when it matches.
 */
package com.zeus.remoteconfig.config.engine.entity;

import java.util.List;

/**
 * 条件规则：全部条件满足时取 value
 */
public class ConditionRule {

    private final List<Condition> conditions;
    private final String value;

    public ConditionRule(List<Condition> conditions, String value) {
        this.conditions = conditions;
        this.value = value;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public String getValue() {
        return value;
    }

    /**
     * 单个条件：param op values
     * op: eq, ne, in, nin, gt, ge, lt, le, between, prefix, contains
     */
    public static class Condition {

        private final ParamKey param;
        private final String op;
        /**
         * The matcher reads only the first entry for eq, ne, gt, ge, lt and le. It reads the first
         * two as inclusive bounds for between, and every entry for in, nin, prefix and contains.
         */
        private final List<String> values;

        public Condition(ParamKey param, String op, List<String> values) {
            this.param = param;
            this.op = op;
            this.values = values;
        }

        public ParamKey getParam() {
            return param;
        }

        public String getOp() {
            return op;
        }

        public List<String> getValues() {
            return values;
        }

        @Override
        public String toString() {
            return param + " " + op + " " + values;
        }
    }
}
