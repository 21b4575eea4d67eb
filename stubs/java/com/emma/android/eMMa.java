// Stand-in for the eMMa marketing SDK: records each call (its name and arguments) in calls,
// which tests may read; nothing is sent and no push, banner or web view is shown.
package com.emma.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class eMMa {

    /** One entry per call: the method's name followed by its arguments, without the Context. */
    public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

    private static void record(Object... call) {
        calls.add(Arrays.asList(call));
    }

    public static void setDebuggerOutput(boolean debug) {
        record("setDebuggerOutput", debug);
    }

    public static void starteMMaSession(Context context, String appKey) {
        record("starteMMaSession", appKey);
    }

    public static void startPushSystem(Context context, Class<?> activityClass, int iconId, boolean sound) {
        record("startPushSystem", activityClass, iconId, sound);
    }

    public static void continuePushSystem(Activity activity) {
        record("continuePushSystem");
    }

    public static void onNewNotification(Activity activity, Intent intent) {
        record("onNewNotification", intent);
    }

    public static void onStart(Activity activity) {
        record("onStart");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void trackEvent(Context context, String token) {
        record("trackEvent", token);
    }

    public static void checkForWebview(Activity activity) {
        record("checkForWebview");
    }

    public static void checkForWebview(Activity activity, String label) {
        record("checkForWebview", label);
    }

    public static void checkForAdBall(Activity activity) {
        record("checkForAdBall");
    }

    public static void checkForStrip(Activity activity) {
        record("checkForStrip");
    }

    public static void checkForBanner(Activity activity) {
        record("checkForBanner");
    }

    public static void loginUserID(Activity activity, String userId, String email, Map<String, String> extras) {
        record("loginUserID", userId, email, extras);
    }

    public static void registerUserID(Activity activity, String userId, String email, Map<String, String> extras) {
        record("registerUserID", userId, email, extras);
    }

    public static void trackExtraUserInfo(Activity activity, Map<String, String> info) {
        record("trackExtraUserInfo", info);
    }

    public static void startOrder(Activity activity, String orderId, String customerId, float totalPrice) {
        record("startOrder", orderId, customerId, totalPrice);
    }

    public static void addProduct(String productId, String productName, int quantity, float price) {
        record("addProduct", productId, productName, quantity, price);
    }

    public static void trackOrder(Activity activity) {
        record("trackOrder");
    }
}
