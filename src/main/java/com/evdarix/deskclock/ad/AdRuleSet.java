/*
 * Parses comma-separated rule text into ad slot rules and counts single and range rules. Each
 * entry is "min" for one slot or "min:max" for a range, and entries whose min is not a number are
 * dropped.
 */
package com.evdarix.deskclock.ad;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 广告流规则
 */
public final class AdRuleSet {
    /**
     * 范围列表
     */
    ArrayList<AdRule> segments = new ArrayList<AdRule>();
    /**
     * 单一元素
     */
    int exactCount = 0;

    int rangeCount = 0;

    /**
     * @param value 规则文本
     * @return 生成广告规则
     */
    public static AdRuleSet parse(String value) {
        AdRuleSet adRuleSet = new AdRuleSet();

        if (!TextUtils.isEmpty(value)) {
            // Splitting tolerates spaces around commas. For "1:3, 5" the parts are "1:3" and "5",
            // giving one range rule and one single rule.
            final String[] parts = value.trim().split("\\s*,\\s*");
            for (int i = 0; i < parts.length; i++) {
                final String[] innerParts = parts[i].split("\\s*:\\s*");
                final AdRuleSet.AdRule segment = new AdRuleSet.AdRule();
                // With "3:" the trailing empty string is dropped by split, so the entry becomes
                // the single rule 3.
                if (innerParts.length > 0) {
                    segment.min = parseInt(innerParts[0]);
                    if (innerParts.length > 1) {
                        segment.max = parseInt(innerParts[1]);
                    }
                }

                // An unparsable min such as in "x:3" leaves -1, so the entry is skipped and
                // counted in neither total.
                if (segment.min != -1) {
                    if (segment.isSingle()) {
                        ++adRuleSet.exactCount;
                    } else if (segment.min != -1 && segment.max != -1) {
                        ++adRuleSet.rangeCount;
                    }

                    adRuleSet.segments.add(segment);
                }
            }

        }
        return adRuleSet;
    }

    /**
     * Any parse failure returns -1, the same marker used for an absent value. A literal "-1" is
     * therefore treated as missing.
     */
    private static int parseInt(String innerPart) {
        int result = -1;

        try {
            innerPart = innerPart.trim();
            result = Integer.parseInt(innerPart);
        } catch (Exception ignore) {
        }

        return result;
    }

    public static final class AdRule {
        int min = -1;
        int max = -1;

        /**
         * A rule with a min and no max is a single slot; any max makes it a range.
         */
        public final boolean isSingle() {
            return min != -1 && max == -1;
        }
    }
}
