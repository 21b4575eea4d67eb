// Stand-in for the Crashlytics crash reporting SDK: records each call by name in calls, which
// tests may read; nothing is reported.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public class Crashlytics {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void start(Context context) {
        calls.add("start");
    }
}
