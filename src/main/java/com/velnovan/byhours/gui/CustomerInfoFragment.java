/*
 * Collects the guest's name, surname, email, postal code and gender for the current reservation
 * and then moves on to the payment screen. onCreate starts a background visit event, and
 * onActivityCreated binds the views, preselects the man icon and the info checkbox and fills the
 * reservation footer. The load button copies a stored Customer into the fields. The reserve button
 * runs continueBooking, which checks the fields, attaches the Customer to the reservation and then
 * either opens GarantiaFragment or starts hotelTPVPaymentTask. That task fetches the hotel
 * cancellation policy off the UI thread before opening GarantiaTpvFragment. The isDialogShowing
 * flag is shared by all error dialogs so that only one is shown at a time.
 */
package com.velnovan.byhours.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.exceptions.BookingException;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.Customer;
import com.velnovan.byhours.model.HotelCancellationPolicy;
import com.velnovan.byhours.ws.WSControllerClient;
import com.emma.android.eMMa;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * full costumer info. name, suname, mail and postal code
 * 
 */
public class CustomerInfoFragment extends Fragment implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private EditText etxtName, etxtSurname, etxtEmail, etxtPostal;
	private ImageView imgWoman, imgMan;
	/**
	 * -1 means no gender chosen; onClick sets 1 for man and 2 for woman. prepareCustomerInfo
	 * leaves the Customer's gender unchanged while the value is -1. Because onActivityCreated
	 * clicks the man icon, the value is 1 once the screen is shown.
	 */
	private int gender = -1;
	/**
	 * Stays null until the first full continueBooking pass, which reads null as a new user.
	 * fillCustomerInfoWithPreferences uses its own local Customer, not this field.
	 */
	private Customer customer;
	private CheckBox termsCheckBox, infoCheckBox;
	private Button btnLoad, btnReservation;
	private FragmentActivity activity;
	private NavigatorFragment fragment;
	private TextView txtPrice, txtPolitics, txtTerms;
	private HotelCancellationPolicy hotelCancellationPolicy;
	/**
	 * Checked and set inside a block synchronized on the activity, and cleared by each dialog's
	 * dismiss listener.
	 */
	private boolean isDialogShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs at creation, before any view exists, because the task uses no views.
		new VisitMyDataTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.customer_info_fragment, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Book reservation = HotelDataController.getInstance(getActivity())
				.getCurrentReservation();
		// Cached for the AsyncTask callbacks, which use it to build dialogs and read resources.
		activity = getActivity();
		initComponents();
		if (reservation == null) {
			activity.onBackPressed();
		}
		// performClick runs onClick with the man id: it hides the keyboard, swaps the icons and
		// sets gender to 1. It needs initComponents to have run first.
		imgMan.performClick();
		infoCheckBox.setChecked(true);

		if (reservation != null) {
			GuiUtil.fillReservationFooter(getView(), reservation);
		}

	}

	/**
	 * Init all layout's components
	 * 
	 * 
	 */
	private void initComponents() {
		// The text fields are looked up through the activity's view tree and the other views
		// through getView(). Both lookups need this fragment's layout to be attached, which is
		// true after onCreateView.
		etxtName = (EditText) getActivity().findViewById(R.id.datos_etxt_name);
		etxtSurname = (EditText) getActivity().findViewById(
				R.id.datos_etxt_surname);
		etxtEmail = (EditText) getActivity().findViewById(
				R.id.datos_etxt_mail);	
		
		etxtEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(etxtEmail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+") && s.length() >0){
					Toast.makeText(getActivity(), "valid email", Toast.LENGTH_SHORT);
				}else{
					Toast.makeText(getActivity(), "invalid email", Toast.LENGTH_SHORT);
				}
				
			}
			}); 
		
		imgWoman = (ImageView) getView().findViewById(R.id.misdatos_woman);
		imgWoman.setOnClickListener(this);
		imgMan = (ImageView) getView().findViewById(R.id.misdatos_man);
		imgMan.setOnClickListener(this);

		etxtPostal = (EditText) getActivity().findViewById(R.id.datos_etxt_cp);
		etxtPostal.setOnEditorActionListener(this);
		btnLoad = (Button) getActivity().findViewById(R.id.datos_btn_load);

		termsCheckBox = (CheckBox) getActivity().findViewById(
				R.id.datos_imb_checkterms);
		infoCheckBox = (CheckBox) getActivity().findViewById(
				R.id.datos_imb_checkinfo);

		txtPrice = (TextView) getView().findViewById(
				R.id.ReservationFooter_txt_price);

		txtPolitics = (TextView) getView().findViewById(R.id.datos_politics);
		txtPolitics.setOnClickListener(this);

		txtTerms = (TextView) getView().findViewById(R.id.datos_terms);
		txtTerms.setOnClickListener(this);

		btnReservation = (Button) getView().findViewById(
				R.id.ReservationFooter_btnReserve);
		btnReservation.setText(getString(R.string.continuar));
		btnReservation.setOnClickListener(this);

		btnLoad.setOnClickListener(this);
	}

	/**
	 * Each non-empty stored field overwrites its view. emptyFields stays true only when all four
	 * stored strings are empty.
	 */
	private void fillCustomerInfoWithPreferences() {
		Customer customer = Customer.getUserFromPreferences(getActivity());
		boolean emptyFields = true;
		if (!customer.getName().equals("")) {
			etxtName.setText(customer.getName());
			emptyFields = false;
		}
		if (!customer.getSurname().equals("")) {
			etxtSurname.setText(customer.getSurname());
			emptyFields = false;
		}
		if (!customer.getEmail().equals("")) {
			etxtEmail.setText(customer.getEmail());
			emptyFields = false;
		}
		if (!customer.getCp().equals("")) {
			etxtPostal.setText(customer.getCp());
			emptyFields = false;
		}
		// Any stored gender other than 1, including 2 or an unset value, selects the woman icon.
		if (customer.getGender() == 1) {
			imgMan.performClick();
		} else {
			imgWoman.performClick();
		}
		// Login tracking reads the views after they were filled above, so it sends the stored
		// values.
		if (!customer.getName().equalsIgnoreCase("")) 
		{
			trackLoginToeMMa();
		}
		// When nothing at all is stored, an informational dialog is shown instead.
		if (emptyFields) {
			Dialog dialog = GuiUtil
					.showErrorDialog(
							getActivity(),
							getString(R.string.message_customer_info_dialog),
							getString(R.string.title_customer_info_dialog),
							false);
			// Locking on the activity and testing the flag keep this dialog from being shown while
			// another error dialog is open.
			synchronized (getActivity()) {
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

	}

	/**
	 * Track login to eMMa
	 * 
	 */
	private void trackLoginToeMMa() 
	{
    	// The email is sent as both user identifiers. The postal code goes under the key "cp" here
    	// but under "CP" in trackRegisterToeMMa.
    	Map<String, String> map = new HashMap<String, String>();
		map.put("name", etxtName.getText().toString());
		map.put("surname", etxtSurname.getText().toString());
		map.put("cp", etxtPostal.getText().toString());
		map.put("gender", "" + gender);
		eMMa.loginUserID(getActivity(), etxtEmail.getText().toString(), etxtEmail.getText().toString(), map);
		Log.d("track", "enviamos track de login "+map);
	}
	
	/**
	 * Track register to eMMa
	 * 
	 */
	private void trackRegisterToeMMa() 
	{
    	Map<String, String> map = new HashMap<String, String>();
		map.put("name", etxtName.getText().toString());
		map.put("surname", etxtSurname.getText().toString());
		map.put("CP", etxtPostal.getText().toString());
		map.put("gender", "" + gender);
		eMMa.registerUserID(getActivity(), etxtEmail.getText().toString(), etxtEmail.getText().toString(), map);
		
    	Map<String, String> extraInfo = new HashMap<String, String>();
		extraInfo.put("CP", etxtPostal.getText().toString());
		eMMa.trackExtraUserInfo(getActivity(), extraInfo);
		
		Log.d("track", "enviamos track de registro "+map);
		Log.d("track", "enviamos track de userextrainfo cp "+extraInfo);
	}

	/**
	 * Checks whether any of the fields is empty.
	 * 
	 * @return true if at least one field is empty, false otherwise
	 */
	public boolean areEmptyFields() {
		// All four fields are tested. A field holding only spaces counts as filled here and is
		// judged later by checkValidData.
		boolean areEmptyFields = false;
		if (etxtName.getText().toString().equals("")) {
			areEmptyFields = true;
		}
		if (etxtSurname.getText().toString().equals("")) {
			areEmptyFields = true;
		}
		if (etxtEmail.getText().toString().equals("")) {
			areEmptyFields = true;
		}

		if (etxtPostal.getText().toString().equals("")) {
			areEmptyFields = true;
		}
		return areEmptyFields;
	}

	/**
	 * checks that the data entered in CustomerInfoFragment are valid
	 * 
	 * @return boolean true if they are valid and false otherwise
	 */
	private boolean checkValidData() {
		return (!checkSpaces(etxtEmail.getText().toString()) && (!checkSpaces(etxtPostal.getText().toString())) && checkEmail(etxtEmail.getText().toString())) ? true
				: false;
	}

	/**
	 * check that the string pass as parameter has not white space
	 * 
	 * @param string
	 *            string to check
	 * @return boolean true if it contains white spaces and false otherwise.
	 */
	private boolean checkSpaces(String string) {
		return (string.indexOf(" ") != -1) ? true : false;
	}

	/**
	 * Check if pass string is a valid email
	 * 
	 * @param string
	 *            string to check
	 * @return boolean if it is a valid and false otherwise
	 */
	private boolean checkEmail(String string) {
		// Only the presence of each character is checked, not their order, so "x.y@z" passes.
		return (string.indexOf("@") != -1 && string.indexOf(".") != -1) ? true
				: false;
	}

	@Override
	public void onClick(View view) {
		GuiUtil.hideKeyBoard(getActivity());
		// The keyboard is hidden for every click, before the action is chosen.
		switch (view.getId()) {
		case R.id.datos_btn_load:
			fillCustomerInfoWithPreferences();
			break;
		case R.id.datos_politics:
			showTerms(1);
			break;
		case R.id.datos_terms:
			showTerms(0);
			break;
		case R.id.ReservationFooter_btnReserve:
			continueBooking();
			break;
		case R.id.misdatos_woman:
			imgMan.setImageResource(R.drawable.hombreoff);
			imgWoman.setImageResource(R.drawable.mujeron);
			gender = 2;
			break;
		case R.id.misdatos_man:
			imgMan.setImageResource(R.drawable.hombreon);
			imgWoman.setImageResource(R.drawable.mujeroff);
			gender = 1;
			break;
		default:
			break;
		}
	}

	private void showTerms(int type) {
		fragment = newInstance(type);
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
				fragment);
	}

	/**
	 * Creates a NavigatorFragment that loads the privacy policy page when
	 * type is 1, or the terms and conditions page otherwise.
	 * 
	 * @param type
	 *            1 for privacy policy, any other value for terms
	 * @return NavigatorFragment
	 */
	private NavigatorFragment newInstance(int type) {
		NavigatorFragment myFragment = new NavigatorFragment();
		Bundle args = new Bundle();
		// 1 selects the privacy policy page; any other value, such as the 0 used for terms,
		// selects the terms page.
		if (type == 1) {
			args.putString("page", getResources().getString(R.string.privacy_policy_page));
		} else {
			args.putString("page", getResources().getString(R.string.terms_and_conditions_page));
		}
		myFragment.setArguments(args);
		return myFragment;
	}

	public void continueBooking() 
	{
		// Checks run in order, and the first failure shows its own toast and stops. For example,
		// empty fields win over a missing terms tick.
		if (areEmptyFields()) {
			Toast.makeText(getActivity(), getString(R.string.incomplete_data),
					Toast.LENGTH_SHORT).show();
		} 
		else if (!checkValidData())
		{
			Toast.makeText(getActivity(), getString(R.string.wrongdata),
					Toast.LENGTH_SHORT).show();
		} 
		else if (!termsCheckBox.isChecked()) 
		{
			Toast.makeText(getActivity(), getString(R.string.accept_terms),
					Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			// A null customer marks a first pass. Later presses reuse the same object, so register
			// tracking is sent at most once per fragment instance.
			if (customer == null) 
			{
				//usuario nuevo, enviamos track de register
				trackRegisterToeMMa();
			}
			
			prepareCustomerInfo();
			HotelDataController
					.getInstance(getActivity())
					.getCurrentReservation()
					.setCustomer(customer);
			// Hotels with the TPV flag fetch the cancellation policy before any payment screen;
			// the others go straight to GarantiaFragment.
			if(!HotelDataController.getInstance(getActivity()).getCurrentReservation().getHotelData().getHotel().isTpv()){
				GuiUtil.attachFragment(getActivity(),
								R.id.TabsActivity_fragment,
								new GarantiaFragment());

				eMMa.trackEvent(getActivity(),"e1ed79199752ae0045e372cbe3df79e7"); 
			}else{
				new hotelTPVPaymentTask(
						HotelDataController.getInstance(getActivity())
								.getCurrentReservation()).execute();
			}
		}
	}

	private void prepareCustomerInfo() {
		if (customer == null) {
			customer = new Customer(); 
		}
		customer.setName(etxtName.getText().toString());
		customer.setSurname(etxtSurname.getText().toString());
		customer.setEmail(etxtEmail.getText().toString());
		customer.setCp(etxtPostal.getText().toString());

		if (gender != -1) {
			customer.setGender(gender);
		}
		// At this point the terms box is checked, so conditions is set to 1. conditions2 is always
		// written from the info box as 1 or 0.
		if (termsCheckBox.isChecked()) {
			customer.setConditions(1);
		}
		if (infoCheckBox.isChecked()) {
			customer.setConditions2(1);
		} else {
			customer.setConditions2(0);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the editor action after the keyboard is hidden.
		GuiUtil.hideKeyBoard(getActivity());
		return true;
	}

	/**
	 * Fetches the hotel cancellation policy when the payment is done with
	 * TPV
	 * 
	 */
	class hotelTPVPaymentTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		Book book;
		String error;

		public hotelTPVPaymentTask(Book book) {
			this.book = book;
		}

		@Override
		protected void onPreExecute() {
			// server_error is the default message; doInBackground replaces it only for the two
			// exception types it recognises.
			error = activity.getResources().getString(R.string.server_error);
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// The policy is looked up by the reservation's room type and kept in the
				// fragment's field, which onPostExecute reads.
				int roomTypeId = book.getRoomTypeId();

				hotelCancellationPolicy = WSControllerClient
						.searchHotelCancellationPolicy(activity, book,
								roomTypeId);

			} catch (Exception e) {
				// Failures set error, dismiss the dialog and cancel the task, so the error dialog is
				// shown instead of the payment screen.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				// A BookingException supplies its own message, an IOException gives "Connection
				// Timeout", and any other exception keeps the server_error text.
				if (e instanceof BookingException) {

					error = e.getMessage();

				} else if (e instanceof IOException) {

					error = "Connection Timeout";
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Shows the error with the same single-dialog guard as the other dialogs.
			Dialog dialog = GuiUtil.showErrorDialog(activity, error, false);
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
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is dismissed first. On success the policy is stored in
			// HotelDataController before GarantiaTpvFragment is attached, so the controller
			// already holds it when the next screen appears.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isCancelled()) {
				Dialog dialog = GuiUtil.showErrorDialog(activity, error, false);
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

				HotelDataController.getInstance(activity)
								.setCurrentCancelationPolicy(
										hotelCancellationPolicy);

				GuiUtil.attachFragment(getActivity(),
						R.id.TabsActivity_fragment, new GarantiaTpvFragment());

			}

			super.onPostExecute(result);
		}

	}
	
	/**
	 * This class does all the logic to track the visit in My Data section
	 * 
	 */
	class VisitMyDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Records the visit to the "Mis datos" section off the UI thread.
			FlurryController.userEnterIn("Mis datos");
			return null;
		}
	}
}
