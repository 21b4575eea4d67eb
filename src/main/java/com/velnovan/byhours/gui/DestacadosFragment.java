/*
 * Shows a list of featured hotel groups loaded from a web service and opens a search screen for
 * the group the user taps. onCreate reads an optional "section" argument and logs the visit in the
 * background. onActivityCreated wires up the list and image options, then starts
 * RetrieveDestacadosTask, which loads the data behind a progress dialog. If the load ends while
 * the fragment is paused, the updateListAdapter flag defers building the adapter to onResume. A
 * section above 0 triggers one automatic row click, and load failures show at most one server
 * error dialog at a time through isDialogShowing.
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
import com.velnovan.byhours.custom.DestacadosAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.OriginHelper;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.DestacadosData;
import com.velnovan.byhours.ws.WSControllerClient;
import com.emma.android.eMMa;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class DestacadosFragment extends CustomFragment implements
		AdapterView.OnItemClickListener {

	private ListView destacadosListView;
	private DestacadosData destacadosData;
	private Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private  boolean isDialogShowing = false;
	DestacadosAdapter adapter=null;
	/**
	 * Lets the automatic click from the section argument happen only once for this fragment
	 * instance.
	 */
	boolean toPush=true;
	/**
	 * -99 means no section was requested; section N maps to list row N-1.
	 */
	int position=-99;
	/**
	 * Set by onPostExecute when the data arrives while paused; onResume builds the adapter and
	 * clears it.
	 */
	public boolean updateListAdapter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With no arguments bundle, the call throws, and the catch falls back to the -99
			// sentinel.
			position= this.getArguments().getInt("section",-99);
		} catch (Exception e) {
		e.printStackTrace();
			position=-99;
		}
		new VisitDestacadosTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.destacados_fragment, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The list is found through the activity's views, so this has to wait until the fragment's
		// layout is attached.
		destacadosListView = (ListView) getActivity().findViewById(
				R.id.DestacadosFragment_listviewDestacados);
		// The same placeholder drawable is used while loading, for an empty URI and on failure;
		// loaded images are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fotocargardestac)
				.showImageForEmptyUri(R.drawable.fotocargardestac)
				.showImageOnFail(R.drawable.fotocargardestac).cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();
		destacadosListView.setOnItemClickListener(this);
		// Started after activity and options are set, because the task's progress dialog and
		// adapter use both.
		new RetrieveDestacadosTask().execute();
	}
	
	@Override
	public void onResume() {
		// Only true when the data arrived while paused, so destacadosData is already filled here.
		if(updateListAdapter){
			adapter = new DestacadosAdapter(
					getActivity(),
					R.layout.destacados_list_item,
					destacadosData.getGroupsList(),options);
			
			destacadosListView.setAdapter(adapter);
			updateListAdapter=false;
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the tapped group in the shared controller before the search fragment is attached.
		HotelDataController.getInstance(activity).setCurrentDestacadosGroup(
				destacadosData.getGroupsList().get(position));
		// Only rows 0 to 3 get an origin label and an analytics event; later rows skip both but
		// still navigate.
		if (position == 0) {
			OriginHelper.getInstance().setOrigin("Destacados Aeropuertos");
			eMMa.trackEvent(getActivity(), "f80619bef082ff4499dddc6c621f2f0f");
		} else if (position == 1) {
			OriginHelper.getInstance().setOrigin("Destacados Hospitales");
			eMMa.trackEvent(getActivity(), "c64fad55b7de4d22a4068e34da1e138c");
		} else if (position == 2) {
			OriginHelper.getInstance().setOrigin("Destacados Estaciones");
			eMMa.trackEvent(getActivity(), "89e566d3af16664900cc1cba28a82a92");
		} else if (position == 3) {
			OriginHelper.getInstance().setOrigin("Destacados Card");
			eMMa.trackEvent(getActivity(), "bb67939f792d7f663ebc51d6c0066ceb");
		}
		LocalFragmentManager.getInstance(activity).setDetailsOrigin(
				destacadosData.getGroupsList()
						.get(position).getApp_destacats_name());
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				new DestacadosSearchFragment());
	}

	/**
	 * The OK button only closes the dialog, and the dialog cannot be cancelled any other way.
	 */
	public void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(error)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	class VisitDestacadosTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			FlurryController.userEnterIn("Destacados");
			return null;
		}
	}

	class RetrieveDestacadosTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog gets a transparent background and a custom layout in place of
			// the default spinner.
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Runs off the UI thread; on any exception the task is cancelled, so AsyncTask
				// calls onCancelled instead of onPostExecute.
				destacadosData = WSControllerClient.retrieveDestacados(activity);
			} catch (Exception e) {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
				cancel(true);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

            // A new error dialog is built on every failure but shown only when no other one is
            // open; its dismiss listener clears the flag.
            Dialog dialog = GuiUtil
                    .showErrorDialog((FragmentActivity) activity,
                            getString(R.string.server_error), false);

            synchronized (activity) {
                if (!isDialogShowing) {
                    dialog.show();
                    isDialogShowing = true;
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogShowing = false;
                    }

                });
            }

		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is closed first so it never stays on screen over the result or
			// the error.
			dialog.dismiss();
			if (!isCancelled()) {
				// isPaused comes from CustomFragment; while it is set the adapter is left for
				// onResume to build.
				if (isPaused) {
					updateListAdapter = true;
				}else{

				adapter = new DestacadosAdapter(
						getActivity(),
						R.layout.destacados_list_item,
						destacadosData.getGroupsList(),options);
				
				destacadosListView.setAdapter(adapter);
				
				
							// Section 0 is excluded because it would map to row -1. For example,
							// section 3 clicks row 2, which onItemClick treats as "Destacados
							// Estaciones"; the reset then blocks a repeat.
							if (position!=-99 && toPush && position!=0){
								// A fresh row view is built from the adapter so there is a view to
								// pass as the clicked one.
								destacadosListView.performItemClick(destacadosListView.getAdapter().getView(position-1,null,null),
										position-1,
										destacadosListView.getItemIdAtPosition(position-1));
								position=-99;
								toPush=false;
							}
				}	
			} else {
                Dialog dialog = GuiUtil
                        .showErrorDialog((FragmentActivity) activity,
                                getString(R.string.server_error), false);
				
                synchronized (activity) {
                    if (!isDialogShowing) {
                        dialog.show();
                        isDialogShowing = true;
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isDialogShowing = false;
                        }

                    });
                }
            }
			super.onPostExecute(result);
		}
	}

}
