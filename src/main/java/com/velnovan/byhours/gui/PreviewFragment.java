/*
 * Shows a read-only preview of a booking that is about to be shared, and sends it to the server
 * when the share button is clicked. onActivityCreated reads the current reservation and booking
 * confirmation from HotelDataController and the customer from preferences. It then fills the
 * header, hotel, price and time sections in that order, and either adds one row per booked extra
 * or hides the extras container. The fill methods look views up through both getView() and
 * getActivity(), so they can only run once the fragment's view is attached, which is why they are
 * called from onActivityCreated. ShareBookTask performs the upload and reports the outcome in a
 * dialog guarded by the shared isDialogShowing flag.
 */
package com.velnovan.byhours.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.Customer;
import com.velnovan.byhours.model.ExtraBook;
import com.velnovan.byhours.model.SharedBook;
import com.velnovan.byhours.ws.WSControllerClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;

public class PreviewFragment extends Fragment implements OnClickListener {

	/**
	 * Cached in onActivityCreated and null before then; dialogs, the extras rows and ShareBookTask
	 * use it as their context.
	 */
	private FragmentActivity activity;
	private Button btnShare;
	/**
	 * These views are found on the activity's view tree in fillHeaderInfo, not on the fragment's
	 * own inflated view.
	 */
	TextView txtTo, txtMessage, txtDefaultMsg;
	ImageView image;
	private SharedBook sharedBook;
	private Customer customer;
	private Book book;
	/**
	 * Set when a result dialog is shown and cleared by that dialog's dismiss listener, so a second
	 * result dialog is not opened over one that is still visible; every read and write sits inside
	 * a block synchronized on the activity.
	 */
	private boolean isDialogShowing = false;
	/**
	 * Supplies the extras rows, while the decision to show them comes from the reservation's
	 * selected extras.
	 */
	private BookingConfirmation bookingConfirmation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The visit is logged off the main thread, once per fragment creation.
		new VisitPreviewTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.preview_fragment, container, false);
		image = (ImageView) v.findViewById(R.id.hotelImg);
		btnShare = (Button) v.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		// The button starts hidden; onClick can only start a share once the button is visible.
		btnShare.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.activity = getActivity();
		this.book = HotelDataController.getInstance(getActivity())
				.getCurrentReservation();
		this.bookingConfirmation = HotelDataController.getInstance(
				getActivity()).getBookingConfirmation();
		// Every fill method dereferences sharedBook and book without null checks, so the current
		// reservation must carry a shared booking by the time this fragment is shown.
		this.sharedBook = book.getSharedBook();
		this.customer = Customer.getUserFromPreferences(getActivity());
		fillHeaderInfo();
		fillHotelInfo();
		fillPriceInfo();
		fillTimeInfo();

		// Rows are drawn only when the reservation has selected extras; the rows themselves come
		// from the confirmation's list.
		if (hasExtras()) {
			addExtrasViews(bookingConfirmation.getExtraBookList());
		} else {
			hideExtrasList();
		}

	}

	private void hideExtrasList() {
		View extrasContainer = getView().findViewById(
				R.id.extras_container);
		extrasContainer.setVisibility(View.GONE);
	}

	private void fillHeaderInfo() {
		txtTo = (TextView) getActivity().findViewById(R.id.txt_to);
		txtDefaultMsg = (TextView) getActivity().findViewById(R.id.txt_default);
		txtMessage = (TextView) getActivity().findViewById(R.id.txt_message);
		// Renders as the para string, a colon and a space, then the recipient email.
		txtTo.setText(getActivity().getResources().getString(R.string.para)
				+ ": " + sharedBook.getEmail());
		// Builds a two-line greeting: default1, the recipient name and a colon, then on the next
		// line the sender name and default2.
		txtDefaultMsg.setText(getActivity().getResources().getString(
				R.string.default1)
				+ " "
				+ sharedBook.getTo_name()
				+ ":\n"
				+ sharedBook.getFrom_name()
				+ " "
				+ getActivity().getResources().getString(R.string.default2));
		txtMessage.setText(sharedBook.getMessage());
	}

	public void fillHotelInfo() {
		loadImage();
		((TextView) getView().findViewById(R.id.hotelName)).setText(book
				.getHotelData().getHotel().getName());
		((TextView) getView().findViewById(R.id.txt_direccion)).setText(book
				.getHotelData().getHotel().getStreet());

		// A send_price of 0 hides the per-hour price, and any other value shows it; INVISIBLE
		// keeps the row's space so the layout does not shift.
		if (sharedBook.getSend_price() == 0) {
			((LinearLayout) getView().findViewById(R.id.price_hour_container))
					.setVisibility(View.INVISIBLE);

		} else {
			// isShown is also false when an ancestor is hidden; in that case VISIBLE is still
			// applied to this container.
			if (!((LinearLayout) getView().findViewById(
					R.id.price_hour_container)).isShown()) {
				((LinearLayout) getView().findViewById(
						R.id.price_hour_container)).setVisibility(View.VISIBLE);
			}

			((TextView) getView().findViewById(R.id.txt_price)).setText(book
					.getOriginalPrice());

		}

		((TextView) getView().findViewById(R.id.txt_price)).setText(book
				.getOriginalPrice());
		((TextView) getView().findViewById(R.id.txt_hours)).setText(book
				.getHours());

	}

	public void fillTimeInfo() {
		((TextView) getView().findViewById(R.id.txt_entry)).setText(book
				.getTimeEntry());
		((TextView) getView().findViewById(R.id.txt_day)).setText(book
				.getDayOfMonth());
		((TextView) getView().findViewById(R.id.txt_weekday)).setText(book
				.getDayOfWeek());
		((TextView) getView().findViewById(R.id.txt_month)).setText(book
				.getMonth());
		((TextView) getView().findViewById(R.id.txt_exit)).setText(getExitTime());

	}

	public void fillPriceInfo() {
		if (sharedBook.getSend_price() == 0) {
			// Unlike the hotel section, this container is located through the activity rather than
			// getView().
			getActivity().findViewById(R.id.price_container).setVisibility(
					View.INVISIBLE);
		} else {
			if (!getActivity().findViewById(R.id.price_container).isShown()) {
				getActivity().findViewById(R.id.price_container).setVisibility(
						View.VISIBLE);
			}
			// A null or empty discount code shows the plain price, and any other code shows the
			// discounted price; in both cases every slash is stripped from the text.
			if (book.getCode1() == null || book.getCode1().equals("")) {
				((TextView) getView().findViewById(R.id.txt_total_price)).setText(book
						.getPrice().replace("/", ""));
			} else {

				((TextView) getView().findViewById(R.id.txt_total_price)).setText(book
						.getPriceWithDiscount().replace("/", ""));

			}
		}

	}

	/**
	 * Parses the entry time as hours and minutes, places it on the reservation's date, adds the
	 * duration in hours and returns the result as zero-padded 24-hour text. Example: entry "22:30"
	 * with a duration of 3 gives "01:30", because the date rolls over but only the time is
	 * returned.
	 */
	private String getExitTime() {
		String[] hours = book.getTimeEntry().split(":");
		// The entry text must contain a colon with numbers on both sides, or the index or parse
		// step throws.
		int hourI = Integer.valueOf(hours[0].trim());
		int minI = Integer.valueOf(hours[1].trim());
		Calendar c1 = Calendar.getInstance();
		int year = Integer.valueOf(book.getYear());
		int month = Integer.valueOf(getNumericalMonth(book.getMonth()));
		int day = Integer.valueOf(book.getDayOfMonth());
		c1.set(year, month, day);
		c1.set(year, month, day, hourI, minI);
		// Adding to HOUR_OF_DAY carries into the day, month and year as needed.
		c1.add(Calendar.HOUR_OF_DAY, book.getDuration());
		String ext_hour = "";
		int hour = c1.get(Calendar.HOUR_OF_DAY);
		int min = c1.get(Calendar.MINUTE);
		// Single digits get a leading zero: hour 7 becomes "07", while 15 stays "15".
		if (hour <= 9) {
			ext_hour = "0" + hour;
		} else {
			ext_hour = "" + hour;
		}
		String ext_min = "";
		if (min <= 9) {
			ext_min = "0" + min;
		} else {
			ext_min = "" + min;
		}
		return ext_hour + ":" + ext_min;
	}

	/**
	 * Maps the uppercase three-letter labels ENE through DIC to Calendar's zero-based month index,
	 * for example "AGO" to 7. Any other text, including lowercase, leaves the result at -1, and a
	 * null argument throws on equals.
	 */
	public int getNumericalMonth(String month) {
		int numericalMonth = -1;
		if (month.equals("ENE")) {
			numericalMonth = 0;
		} else if (month.equals("FEB")) {
			numericalMonth = 1;
		} else if (month.equals("MAR")) {
			numericalMonth = 2;

		} else if (month.equals("ABR")) {
			numericalMonth = 3;

		} else if (month.equals("MAY")) {
			numericalMonth = 4;

		} else if (month.equals("JUN")) {
			numericalMonth = 5;
		} else if (month.equals("JUL")) {
			numericalMonth = 6;

		} else if (month.equals("AGO")) {
			numericalMonth = 7;

		} else if (month.equals("SEP")) {
			numericalMonth = 8;

		} else if (month.equals("OCT")) {
			numericalMonth = 9;

		} else if (month.equals("NOV")) {
			numericalMonth = 10;
		} else if (month.equals("DIC")) {
			numericalMonth = 11;
		}

		return numericalMonth;

	}

	/**
	 * The stub, empty-URI and failure cases all show the fotocarga drawable, and loaded images are
	 * cached on disk. Only the hotel's first image is used, so an empty image list throws at
	 * get(0).
	 */
	private void loadImage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.fotocarga)
				.showImageForEmptyUri(R.drawable.fotocarga)
				.showImageOnFail(R.drawable.fotocarga).cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader imageLoader = ImageLoader.getInstance();

		String imageUrl = book.getHotelData().getImages().get(0).getName__cerca();
		imageLoader.displayImage(imageUrl, image, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					// The loaded bitmap is cropped to the hotel_thumb size before being set. The
					// sizes and the crop take the image view's context, which stays usable when the
					// callback arrives after the fragment has detached.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						int width = view.getContext().getResources().getInteger(
								R.integer.hotel_thumb_width);
						int height = view.getContext().getResources().getInteger(
								R.integer.hotel_thumb_height);
						Bitmap bmp = GuiUtil.cropBitmap(view.getContext(),
								loadedImage, width, height);
						// The result is written to the fragment's image field, which is the same
						// view the loader was given.
						image.setImageBitmap(bmp);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	/**
	 * Returns false for both a null list and an empty list.
	 */
	private boolean hasExtras() {
		return !(book.getSelectedExtras() == null || book.getSelectedExtras()
				.isEmpty());
	}

	private void addExtrasViews(ArrayList<ExtraBook> extras) {
		for (ExtraBook extraBook : extras) {
			addExtraItem(extraBook);
		}
	}

	/**
	 * Each row is inserted at index 0, above any existing children, so rows appear in reverse list
	 * order: for extras [A, B], B is shown above A.
	 */
	private void addExtraItem(ExtraBook current) {
		LinearLayout extrasList = (LinearLayout) getView().findViewById(
				R.id.extras_container);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated without a parent, so addView below supplies explicit layout params.
		View extraItem = inflater.inflate(R.layout.extra_list_item, null);

		TextView name = (TextView) extraItem.findViewById(R.id.ExtraListItem_name);
		name.setText(current.getName());

		TextView quantity = (TextView) extraItem.findViewById(R.id.ExtraListItem_quantity);
		// Quantities below ten get a leading zero: 3 shows as "03", 12 as "12".
		if (current.getCantidad() <= 9) {
			quantity.setText("0" + current.getCantidad());
		} else {
			quantity.setText("" + current.getCantidad());
		}

		ImageView image = (ImageView) extraItem.findViewById(R.id.ExtraListItem_image);
		image.setImageResource(GuiUtil.getExtraResourceIdByExtraId(current
				.getGlobal_extra_id()));

		TextView price = (TextView) extraItem.findViewById(R.id.ExtraListItem_price);
		// Shows the row's total price followed by the currency symbol returned by
		// GuiUtil.normalizeSymbol for the current hotel currency.
		price.setText(current.getTotal_price()
				+ GuiUtil.normalizeSymbol(HotelDataController.getInstance(
						activity).getCurrency()));

		extrasList
				.addView(
						extraItem,
						0,
						new android.view.ViewGroup.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnShare:
			new ShareBookTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the error_dialog layout with a fixed title. Its OK button dismisses the dialog, clears
	 * every fragment stack and attaches a new HomeFragment without saving, which returns the user
	 * to home.
	 */
	public void showDialog(String message) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_shape);
		TextView title = (TextView) dialog.findViewById(R.id.ErrorDialog_title);
		title.setText("Compartir Reserva");
		TextView text = (TextView) dialog.findViewById(R.id.ErrorDialog_text);
		text.setText(message);

		Button dialogButton = (Button) dialog.findViewById(R.id.ErrorDialog_btnOk);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LocalFragmentManager.getInstance(activity).clearAllStacks();
				GuiUtil.attachFragmentWithoutSaving(activity,
						R.id.TabsActivity_fragment,
						new HomeFragment());
			}
		});
		dialog.show();
	}

	/**
	 * Only logs the preview visit; it returns no result and defines no UI callbacks.
	 */
	class VisitPreviewTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			FlurryController.userEnterIn("Vista previa compartir");
			return null;
		}
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground calls the share
	 * service, and then either onPostExecute or onCancelled picks the result dialog.
	 */
	class ShareBookTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays false unless the service call returns true, so an exception also leaves it false.
		 */
		boolean sharedSuccessfully;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Create a new progress dialog
			dialog = ProgressDialog.show(getActivity(), null, "cargando");
			// The dialog is already showing; its background is made transparent and its content is
			// replaced with the custom progress layout.
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);

			// Display the progress dialog
			dialog.show();
			super.onPreExecute();
		}

		// The code to be executed in a background thread.
		@Override
		protected Void doInBackground(Void... params) {
			try {
				sharedSuccessfully = WSControllerClient.shareBook(activity,
						sharedBook);

			} catch (Exception e) {
				// On any exception, the progress dialog is closed and the task is cancelled; under
				// AsyncTask, a cancelled task gets onCancelled instead of onPostExecute, which
				// shows the server error.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				this.cancel(true);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			Dialog dialog = GuiUtil.showErrorDialog(activity,
					getString(R.string.server_error), false);
			// The dialog is shown only if no other result dialog is open, but the listener that
			// clears the flag is attached in either case.
			synchronized (activity) {
				if (!isDialogShowing) {
					dialog.show();
					isDialogShowing = true;
				}
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						isDialogShowing = false;
					}
				});
			}

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Close dialog
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Three outcomes: a cancelled task shows the server error, a true result shows the
			// success message under the share title, and a false result shows the share error
			// titled "Error".
			if (isCancelled()) {
				Dialog dialog = GuiUtil.showErrorDialog(activity,
						getString(R.string.server_error), false);
				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							isDialogShowing = false;
						}
					});
				}
			} else if (sharedSuccessfully) {
				Dialog dialog = GuiUtil.showErrorDialog(activity,
						getString(R.string.shared_successfully),
						getString(R.string.share_title_dialog), false);
				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							isDialogShowing = false;
						}
					});
				}
			} else {
				Dialog dialog = GuiUtil.showErrorDialog(activity,
						getString(R.string.shared_error), "Error",
						false);
				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new OnDismissListener() {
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
