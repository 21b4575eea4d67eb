// Stand-in for the Flurry analytics SDK: records each call (its name and arguments) in calls,
// which tests may read; nothing is sent.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class FlurryAgent {

    /** One entry per call: the method's name followed by its arguments, without the Context. */
    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

    private static void record(Object... call) {
        calls.add(Arrays.asList(call));
    }

    public static void onStartSession(Context context, String apiKey) {
        record("onStartSession", apiKey);
    }

    public static void onEndSession(Context context) {
        record("onEndSession");
    }

    public static void logEvent(String eventId) {
        record("logEvent", eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        record("logEvent", eventId, parameters);
    }
}
