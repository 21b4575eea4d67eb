package com.velnovan.byhours.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One walkthrough page showing a single drawable. The drawable id is kept in the arguments, so the
 * page shows the same image when the fragment manager recreates it with the empty constructor.
 */
public class ImageFragment extends Fragment {

	/**
	 * The fragment manager recreates the page through this constructor and relies on the saved
	 * arguments.
	 */
	public ImageFragment() {
	}

	public ImageFragment(int drawable) {
		Bundle args = new Bundle();
		args.putInt("drawable", drawable);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The id is read from the arguments, not a field, so it survives recreation.
		image.setImageResource(getArguments().getInt("drawable"));
		return image;
	}
}
