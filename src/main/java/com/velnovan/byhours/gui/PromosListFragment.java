/*
 * Loads the promotion groups from the web service and lists them, and a tap opens the search
 * screen for the chosen group. onCreate logs the visit and reads the optional "section" argument,
 * and onActivityCreated wires the list and starts RetrievePromosTask. When the task ends while the
 * fragment is paused, the adapter is only flagged here and built later in onResume. A section
 * argument makes the list tap one item for the user once, after the first load. The
 * isDialogShowing flag keeps error dialogs from stacking up.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.CustomFragment;
import com.velnovan.byhours.custom.PromosListAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.OriginHelper;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.PromosData;
import com.velnovan.byhours.ws.WSControllerClient;
import com.emma.android.eMMa;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class PromosListFragment extends CustomFragment implements AdapterView.OnItemClickListener {
	private PromosData promosData;
	private ListView promosListView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set when the data arrives while the fragment is paused, so that onResume builds the adapter
	 * then and clears the flag.
	 */
	private boolean updateListAdapter = false;
	private Activity activity;
	/**
	 * Shared by all error dialogs of this fragment, so only one of them is shown at a time. A
	 * dismiss listener resets it.
	 */
	private boolean isDialogShowing = false;
	DisplayImageOptions options;
	private static final String EMMA_STARTVIEW_PROMOS_LABEL = "Promos";
	/**
	 * One-based index of the item to open on its own, taken from the "section" argument. The value
	 * -99 means none was given.
	 */
	int position = -99;
	/**
	 * Makes sure the automatic item tap happens once per fragment instance, even if the data loads
	 * again.
	 */
	private boolean toPush = true;

	public PromosListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only logs the visit on a background thread. The list data comes from RetrievePromosTask.
		new VisitPromosTask().execute();

		OriginHelper.getInstance().setOrigin(EMMA_STARTVIEW_PROMOS_LABEL);
		
		try {
			// getArguments() may be null when no bundle was set, and the catch then falls back to
			// "no section".
			this.position = getArguments().getInt("section", -99);
		} catch (Exception e) {
			e.printStackTrace();
			position = -99;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.promos_list_fragment, container, false);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (updateListAdapter) {
			// Uses the promosData and options already set by the task and onActivityCreated,
			// because this branch only runs after the task has finished.
			PromosListAdapter adapter = new PromosListAdapter(getActivity(), R.layout.promos_list_item, promosData.getGroupsList(), options);
			this.promosListView.setAdapter(adapter);
			updateListAdapter = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = getActivity();

		this.promosListView = (ListView) getActivity().findViewById(R.id.PromosListFragment_list);

		// One placeholder image covers loading, empty URI and failed download alike. Images are
		// cached on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.fotocarga).showImageForEmptyUri(R.drawable.fotocarga).showImageOnFail(R.drawable.fotocarga).cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();

		promosListView.setOnItemClickListener(this);
		 eMMa.checkForWebview(getActivity(), EMMA_STARTVIEW_PROMOS_LABEL);
		 new RetrievePromosTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Emma
		if (position == 0) {
			eMMa.trackEvent(getActivity(), "41a20cfcd8eac463063acaf65293c9f1");
		} else if (position == 1) {
			eMMa.trackEvent(getActivity(), "8cb7616865b9ba127c5979248e965b47");
		} else if (position == 2) {
			eMMa.trackEvent(getActivity(), "193b6832cc181b3e0014d8226f67d3df");
		}
		// Hands the tapped group to the shared controller so that PromosSearchFragment can read
		// it. The list index matches promosData.getGroupsList() because the adapter is built from
		// that same list.
		HotelDataController.getInstance(activity).setCurrentPromosGroup(promosData.getGroupsList().get(position));
		LocalFragmentManager.getInstance(activity).setDetailsOrigin(promosData.getGroupsList().get(position).getApp_promos_name());
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, new PromosSearchFragment());
	}
	
	/**
	 * Shows a modal message with a single OK button that only closes it.
	 */
	public void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(error).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// //////// //////// //////// ////////
	// ////////// TASK CLASSES ////////////
	// //////// //////// //////// ////////

	class VisitPromosTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			FlurryController.userEnterIn("Promos");
			return null;
		}
	}

	class RetrievePromosTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;

		/**
		 * Blocks the screen with a transparent progress dialog using a custom layout, which
		 * onPostExecute dismisses.
		 */
		protected void onPreExecute() {
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// On any exception the task cancels itself, so onCancelled shows the server error
				// instead of onPostExecute filling the list.
				promosData = WSControllerClient.retrievePromos(activity);
			} catch (Exception e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				e.printStackTrace();
			}
			return null;
		}

		protected void onCancelled() {
			// The dialog is created each time, but it is shown only if no other error dialog is
			// already showing.
			Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.server_error), false);
			synchronized (activity) {
				if (!isDialogShowing) {
					dialog.show();
					isDialogShowing = true;
				}

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						isDialogShowing = false;
					}
				});
			}
			;

			super.onCancelled();
		};

		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (!isCancelled()) {
				// While paused, the adapter is not set now. The updateListAdapter flag defers it
				// to onResume.
				if (isPaused) {
					updateListAdapter = true;
				} else {
					PromosListAdapter adapter = new PromosListAdapter(getActivity(), R.layout.promos_list_item, promosData.getGroupsList(), options);
					promosListView.setAdapter(adapter);
					// The section is one-based, so 0 and -1 are ignored and section 3, for
					// example, taps list row 2 through onItemClick, as a user tap would.
					if (position != -99 && toPush && position != 0 && position !=-1 ) {						
						promosListView.performItemClick(
								promosListView.getAdapter().getView(position-1, null, null), 
								position-1, 
								promosListView.getItemIdAtPosition(position-1));
						position= -99;
						toPush = false;
					}
				}

			} else {
				Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.server_error), false);
				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							isDialogShowing = false;
						}
					});
				}
			}
			super.onPostExecute(result);
		}
	}
}
