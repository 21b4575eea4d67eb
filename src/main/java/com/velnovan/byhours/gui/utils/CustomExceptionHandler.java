/*
 * Records an eMMa event for an uncaught exception and then passes the same thread and throwable on
 * to the handler that was the default when this object was built.
 */
package com.velnovan.byhours.gui.utils;

import android.app.Activity;

import com.emma.android.eMMa;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;
    private Activity myActivity = null;

    public CustomExceptionHandler(Activity activity) {
        // This captures the default at construction time, so later changes to the default are not
        // followed.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        myActivity = activity;
    }

    @Override
    public void uncaughtException(Thread t,Throwable e) {
    	eMMa.trackEvent(myActivity, "08b1f7d7245278a5d0b3c0735eeda887");
    	defaultUEH.uncaughtException(t, e);
    }
}
