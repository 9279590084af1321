/*
 * Sink for named events with JSON data, a targets value and a timed flag.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject eventData, boolean timed);
}
