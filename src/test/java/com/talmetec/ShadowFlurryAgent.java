package com.talmetec;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records the events that reach the Flurry SDK. */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {
    static final List<String> events = new ArrayList<>();

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        events.add(eventName + parameters);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
