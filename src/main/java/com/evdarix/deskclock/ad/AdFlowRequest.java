/*
 * Holds one ad request: the key and uid it was made for, its unit id, a copy-on-write list of
 * loaded keys, and a listener whose onKeyLoaded hook does nothing unless overridden. The
 * constructor is private, so instances come only from create, which starts priority at zero.
 */
package com.evdarix.deskclock.ad;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告流请求控制
 */
public class AdFlowRequest {
    public String key;
    public String uid;
    public int priority;
    public String unitId = "";
    /**
     * 清单
     */
    public List<String> loadedKeys = new CopyOnWriteArrayList<String>();
    String eventPrefix;
    List<String> extras = new ArrayList<String>();
    public AdRequestListener listener;
    public final Object lock = new Object();
    private final String tag = AdFlowRequest.class.getName();
    private int attempts = 0;

    private AdFlowRequest(String key, String uid, String eventPrefix) {
        this.key = key;
        this.eventPrefix = eventPrefix;
        this.uid = uid;
        this.priority = 0;
    }

    public static AdFlowRequest create(String key, String uid, String eventPrefix) {
        return new AdFlowRequest(key, uid, eventPrefix);
    }

    public abstract static class AdRequestListener {
        public void onKeyLoaded(String key) {
        }
    }
}
