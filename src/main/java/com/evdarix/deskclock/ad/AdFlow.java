/*
 * Sets up one ad stream for a placement by creating its request, tagging every tracked event with
 * a "where" extra, and parsing the stream's slot rules.
 */
package com.evdarix.deskclock.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广告流
 */
public final class AdFlow {
    public AdFlowRequest adRequest;

    public int index;
    /**
     * 广告Item列表
     */
    public List<AdItem> items = new ArrayList<AdItem>();


    public int count = 0;
    public List<AdRuleSet.AdRule> configItems;
    /**
     * 广告位
     */
    private String tag;

    private String placement;
    /**
     * 模式
     */
    private int mode;

    /**
     * 配置规则
     */
    private AdRuleSet config;

    public AdFlow(String placement, String formatUnitId) {
        this.tag = placement;
        this.placement = formatUnitId;
        this.mode = 0;

        // The placement goes into the tag field while the formatted unit id goes into the field
        // named placement, so the two names are crossed.
        adRequest = AdFlowRequest.create(tag, formatUnitId, "gallery_flow");
        adRequest.extras.clear();
        adRequest.extras.addAll(Arrays.asList(new String[]{"where", placement}));

        // Parsing "2" yields one rule with min 2 and max -1, which counts as a single slot.
        config = AdRuleSet.parse("2");

        // Shares the same list object as config.segments, so edits through either reference show
        // in both.
        configItems = config.segments;
    }
}
