package com.velnovan.byhours.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

/**
 * Finds the device's position from the last known locations of the enabled providers.
 */
public class LocationFinder {

	private LocationManager locationManager;

	public LocationFinder(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The newest last known location among the enabled providers, or null when none has one.
	 */
	public Location getCurrentLocation() {
		Location best = null;
		// Only enabled providers are asked, and only for their last known fix; no new fix is
		// requested, so the result may be old.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// The newest fix wins regardless of accuracy; equal times keep the first found.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Asks the user to turn location on, with a button that opens the location settings. Callers
	 * may replace the title and message before showing it.
	 */
	public static class EnableGpsDialogFragment extends DialogFragment {

		public String title = "Location services";
		public String message = "Turn on GPS to find hotels near you.";

		/**
		 * The fragment manager needs an empty constructor to recreate the dialog.
		 */
		public EnableGpsDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// This only opens the system location settings; whether location gets
							// turned on is not checked here.
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
		}
	}
}
