package com.velnovan.byhours.gui;

import android.app.Application;

import com.velnovan.byhours.R;
import com.emma.android.eMMa;

/**
 * Extend basic android application to give extra functionality to it like push notifications
 */
public class ByHoursApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Debug output is turned on before the session starts.
		eMMa.setDebuggerOutput(true);
		try {
			eMMa.starteMMaSession(this, "YOUR_EMMA_APP_KEY");
			eMMa.startPushSystem(this, TabsActivity.class, R.drawable.ic_launcher, true);
		} catch (RuntimeException e) {
		}
	}
}
