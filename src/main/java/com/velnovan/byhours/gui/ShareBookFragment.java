/*
 * Lets the user share the current booking by email. The form has four text fields and two mutually
 * exclusive boxes for sending the price or not. Preview and Send both check that every field is
 * filled and one box is ticked. They then build a SharedBook from the form and the booking
 * reference, and store it on the current reservation. Preview opens PreviewFragment. Send runs
 * ShareBookTask, which calls the web service, reports the price choice to analytics on success and
 * shows a result dialog.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.SharedBook;
import com.velnovan.byhours.ws.WSControllerClient;

public class ShareBookFragment extends Fragment implements View.OnClickListener {
	private ImageView imgvWithprice;
	private ImageView imgvWithOutprice;
	private EditText etxtSender;
	private EditText etxtTo;
	private EditText etxtMessage;
	private EditText etxtEmail;
	private Button btnSend, btnPreview;
	/**
	 * Checkbox state. At most one of the two is true, and both false means no choice yet.
	 */
	private boolean onPrice = false, onNoPrice = false;
	private Activity activity;
	/**
	 * Keeps the success and error dialogs from being shown on top of each other. It is reset when
	 * the dialog is dismissed.
	 */
	private boolean isDialogShowing = false;
	private BookingConfirmation bookingConfirmation;
	private SharedBook sharedBook;

	public ShareBookFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new VisitShareBookTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_book_fragment, container, false);
		initComponents(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = getActivity();

		this.bookingConfirmation = HotelDataController.getInstance(getActivity()).getBookingConfirmation();

		// The first time, the with-price box is ticked by simulating a click on it. When the view
		// is built again, the images are restored from the saved flags instead, because a click
		// would toggle the box off.
		if (!this.onPrice && !this.onNoPrice) {
			imgvWithprice.performClick();
		} else {
			if (onPrice) {
				imgvWithprice.setImageResource(R.drawable.boxok);
				imgvWithOutprice.setImageResource(R.drawable.box_empty);
			} else {
				imgvWithprice.setImageResource(R.drawable.box_empty);
				imgvWithOutprice.setImageResource(R.drawable.boxok);
			}
		}
	}

	private void initComponents(View view) {
		this.imgvWithprice = (ImageView) view.findViewById(R.id.ShareBookFragment_imv_withPrice);
		this.imgvWithOutprice = (ImageView) view.findViewById(R.id.ShareBookFragment_imv_withoutPrice);

		this.etxtSender = (EditText) view.findViewById(R.id.ShareBookFragment_etxt_sender);
		this.etxtTo = (EditText) view.findViewById(R.id.ShareBookFragment_etxt_to);
		this.etxtEmail = (EditText) view.findViewById(R.id.ShareBookFragment_etxt_email);
		this.etxtMessage = (EditText) view.findViewById(R.id.ShareBookFragment_etxt_message);

		this.imgvWithprice.setOnClickListener(this);
		this.imgvWithOutprice.setOnClickListener(this);

		this.btnSend = (Button) view.findViewById(R.id.ShareBookFragment_btn_send);
		this.btnSend.setOnClickListener(this);

		this.btnPreview = (Button) view.findViewById(R.id.ShareBookFragment_btn_vista);
		this.btnPreview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closes the soft keyboard for every click, including the checkbox taps.
		GuiUtil.hideKeyBoard(getActivity());
		switch (v.getId()) {
			case R.id.ShareBookFragment_imv_withPrice:

				// Ticking one box always clears the other. Tapping a ticked box only clears it,
				// which leaves no choice.
				if (!onPrice) {
					imgvWithprice.setImageResource(R.drawable.boxok);
					onPrice = true;
					imgvWithOutprice.setImageResource(R.drawable.box_empty);
					onNoPrice = false;

				} else {
					imgvWithprice.setImageResource(R.drawable.box_empty);
					onPrice = false;
				}
				break;
			case R.id.ShareBookFragment_imv_withoutPrice:

				if (!onNoPrice) {
					imgvWithOutprice.setImageResource(R.drawable.boxok);
					onNoPrice = true;
					imgvWithprice.setImageResource(R.drawable.box_empty);
					onPrice = false;
				} else {
					imgvWithOutprice.setImageResource(R.drawable.box_empty);
					onNoPrice = false;
				}
				break;
			case R.id.ShareBookFragment_btn_vista:
				// The validation shows its own toast, so nothing else is needed when it fails.
				if (!this.areAnyEmptyFields()) {
					this.createSharedBook();
					GuiUtil.attachFragment((FragmentActivity) this.activity, R.id.TabsActivity_fragment, new PreviewFragment());
				}
				break;

			case R.id.ShareBookFragment_btn_send:
				if (!this.areAnyEmptyFields()) {
					this.createSharedBook();
					new ShareBookTask().execute();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Reads the form as it is at the moment of the click. It needs bookingConfirmation, which
	 * onActivityCreated loads.
	 */
	private void createSharedBook() {
		this.sharedBook = new SharedBook();
		this.sharedBook.setEmail(this.etxtEmail.getText().toString());
		this.sharedBook.setFrom_name(this.etxtSender.getText().toString());
		this.sharedBook.setMessage(this.etxtMessage.getText().toString());
		this.sharedBook.setReference(this.bookingConfirmation.getReference());

		// The web service receives the price choice as a flag: 1 when the with-price box is
		// ticked, 0 otherwise, including when neither is ticked.
		if (this.onPrice) {
			this.sharedBook.setSend_price(1);
		} else {
			this.sharedBook.setSend_price(0);
		}
		this.sharedBook.setTo_name(this.etxtTo.getText().toString());

		HotelDataController.getInstance(getActivity()).getCurrentReservation().setSharedBook(this.sharedBook);
	}

	/**
	 * Checks every field without stopping early, so one toast covers any number of gaps. Only
	 * empty strings count as empty, so a field holding just spaces passes.
	 */
	private boolean areAnyEmptyFields() {
		boolean emptyFields = false;

		if (this.etxtEmail.getText().toString().equals("")) {
			emptyFields = true;
		}
		if (this.etxtSender.getText().toString().equals("")) {
			emptyFields = true;
		}
		if (this.etxtMessage.getText().toString().equals("")) {
			emptyFields = true;
		}
		if (this.etxtTo.getText().toString().equals("")) {
			emptyFields = true;
		}
		if (!this.onPrice && !this.onNoPrice) {
			emptyFields = true;
		}

		if (emptyFields == true) {
			Toast.makeText(this.activity, getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
		}
		return emptyFields;
	}

	// //////// //////// //////// ////////
	// ////////// TASK CLASSES ////////////
	// //////// //////// //////// ////////

	class VisitShareBookTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			FlurryController.userEnterIn("Compartir reserva");
			return null;
		}
	}

	class ShareBookTask extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;
		/**
		 * Set on the background thread and read in onPostExecute to pick the success or failure
		 * dialog.
		 */
		boolean sharedSuccessfully;

		protected void onPreExecute() {
			this.dialog = ProgressDialog.show(getActivity(), null, "cargando");
			this.dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			this.dialog.setContentView(R.layout.kanguru_progress);
			this.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// A false return means the service refused the share. An exception instead cancels
				// the task.
				this.sharedSuccessfully = WSControllerClient.shareBook(activity, sharedBook);
				// only send the send price option to flurry if it the share book went fine
				if (this.sharedSuccessfully) {
					this.callFlurryBookingShare();
				}
			} catch (Exception e) {
				if (this.dialog != null && this.dialog.isShowing()) {
					this.dialog.dismiss();
				}
				this.cancel(true);
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Shows the server error every time, without the isDialogShowing guard used in
		 * onPostExecute.
		 */
		protected void onCancelled() {
			Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.server_error), false);
			dialog.show();

			super.onCancelled();
		};

		private void callFlurryBookingShare() {
			String priceOption;
			// Flurry
			if (onPrice) {
				priceOption = "Con Precio";
			} else {
				priceOption = "Sin Precio";
			}

			FlurryController.bookingShareEvent(activity, priceOption);
		}

		protected void onPostExecute(Void result) {
			// Guarded because the background catch may already have dismissed the dialog.
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (!isCancelled()) {
				// Both outcomes reuse the error-dialog helper, with different message and title
				// texts.
				if (this.sharedSuccessfully) {
					Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.shared_successfully), getString(R.string.share_title_dialog),
							false);
					// Locks on the activity, so checking and setting isDialogShowing happen
					// together.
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
				} else {

					Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.shared_error), "Error", false);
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
			} else {
				Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, getString(R.string.server_error), false);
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
