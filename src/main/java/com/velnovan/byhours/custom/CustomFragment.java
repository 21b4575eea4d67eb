package com.velnovan.byhours.custom;

import android.support.v4.app.Fragment;

/**
 * Fragment that keeps whether it is paused, so background tasks can leave view work to onResume.
 */
public class CustomFragment extends Fragment {

	protected boolean isPaused = false;

	@Override
	public void onPause() {
		// Set in onPause and cleared in onResume; background tasks read it before touching views.
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		isPaused = false;
		super.onResume();
	}
}
