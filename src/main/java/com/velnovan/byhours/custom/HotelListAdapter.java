/*
 * Fills each row of a hotel list with the hotel's name, stars, street, distance, image, a card
 * icon and the prices of the packs whose ids match three pack constants. Row views are reused
 * through a ViewHolder stored as the view tag. Tapping a row's hours area writes the hotel id, and
 * any selected time, into the current search model held by HotelDataController, then runs
 * FetchHotelDetailsTask. That task shows a progress dialog, fetches details from the web service
 * off the main thread, and then either attaches a HotelDetailsFragment or shows an error dialog.
 * The adapter-wide isDialogShowing flag keeps a second error dialog from being shown while one is
 * up, and images load asynchronously through the shared ImageLoader.
 */
package com.velnovan.byhours.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.HotelDetailsFragment;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.HotelsPackHour;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class HotelListAdapter extends ArrayAdapter<HotelData> {

	private LayoutInflater inflater;
	/**
	 * The list that getCount and getView read. setItems swaps it without touching the list the
	 * superclass was built with.
	 */
	private ArrayList<HotelData> items;
	private int resource;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	/**
	 * An empty string means no time was chosen. updateSearchModel copies this value into the
	 * search model only when it is non-empty.
	 */
	private String selectedTime = "";
	private Currency currency;
	private int position;
	/**
	 * Shared by every FetchHotelDetailsTask of this adapter. It is set when an error dialog is
	 * shown and cleared by that dialog's dismiss listener, so a new one is shown only while no
	 * earlier one is up.
	 */
	private boolean isDialogShowing = false;
	/**
	 * The search model passed in by the caller. FetchHotelDetailsTask sends this instance to the
	 * web service.
	 */
	private SearchModel searchModel;

	private String currencySymbol;

	/**
	 * Reads the currency and its normalized symbol once, so every price this adapter draws uses
	 * the currency that was current at construction.
	 */
	public HotelListAdapter(Context ctx, int resourceId,
			ArrayList<HotelData> objects, DisplayImageOptions options,
			SearchModel searchModel) {
		super(ctx, resourceId, objects);
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.items = objects;
		this.currency = HotelDataController.getInstance(context).getCurrency();
		this.currencySymbol = GuiUtil.normalizeSymbol(HotelDataController
				.getInstance(context).getCurrency());
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
		this.searchModel = searchModel;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		this.position = position;

		// Only a freshly inflated row runs the lookups below. Recycled rows reuse the ViewHolder
		// taken from their tag.
		if (convertView == null) {

			view = (RelativeLayout) inflater.inflate(resource, null);

			// Set focus
			view.findViewById(R.id.HotelListItem_layout).requestFocus();
			// The horizontal scroll is made non-focusable and cleared so that it does not take
			// focus from the row layout requested just above.
			HorizontalScrollView scroll = (HorizontalScrollView) view
					.findViewById(R.id.HotelListItem_horizontalScroll);
			scroll.setFocusable(false);
			scroll.setFocusableInTouchMode(false);
			scroll.clearFocus();

			ImageView image = (ImageView) view
					.findViewById(R.id.HotelListItem_image);

			// The bundled list thumbnail is set only when the row is first inflated and the hotel
			// has a non-null first image. The URL load further down then fills the same ImageView.
			if (items != null && items.get(position) != null
					&& items.get(position).getImages() != null
					&& !items.get(position).getImages().isEmpty()
					&& items.get(position).getImages().get(0) != null) {
				image.setImageBitmap(items.get(position).getImages().get(0)
						.getHotelListThumb());
			}

			TextView hotelNameTxtView = (TextView) view
					.findViewById(R.id.HotelListItem_hotelName);
			TextView hotelAddressTxtView = (TextView) view
					.findViewById(R.id.HotelListItem_address);

			TextView hotelDistance = (TextView) view
					.findViewById(R.id.HotelListItem_distance);

			TextView stars = (TextView) view
					.findViewById(R.id.HotelListItem_stars);
			TextView price3hours = (TextView) view
					.findViewById(R.id.HotelListItem_price3hours);

			TextView price6hours = (TextView) view
					.findViewById(R.id.HotelListItem_price6hours);

			TextView price12hours = (TextView) view
					.findViewById(R.id.HotelListItem_price12hours);

			// Container text views
			RelativeLayout container3hours = (RelativeLayout) view
					.findViewById(R.id.HotelListItem_container3hours);
			RelativeLayout container6hours = (RelativeLayout) view
					.findViewById(R.id.HotelListItem_container6hours);
			RelativeLayout container12hours = (RelativeLayout) view
					.findViewById(R.id.HotelListItem_container12hours);

			// Card image view
			ImageView card = (ImageView) view
					.findViewById(R.id.HotelListItem_card);

			// Container and layout
			HorizontalScrollView hoursContainer = (HorizontalScrollView) view
					.findViewById(R.id.HotelListItem_horizontalScroll);
			LinearLayout hoursLayout = (LinearLayout) view
					.findViewById(R.id.HotelListItem_hoursContainer);

			// Set the variables

			holder = new ViewHolder();

			holder.hotelAddressTxtView = hotelAddressTxtView;
			holder.hotelDistance = hotelDistance;
			holder.hotelName = hotelNameTxtView;
			holder.stars = stars;
			holder.image = image;
			holder.price3hours = price3hours;
			holder.price6hours = price6hours;
			holder.price12hours = price12hours;
			holder.container3hours = container3hours;
			holder.container6hours = container6hours;
			holder.container12hours = container12hours;
			holder.hourContaier = hoursContainer;
			holder.hourLayout = hoursLayout;
			holder.card = card;

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set the variables
		holder.hotelName.setText(items.get(position).getHotel().getName());
		// From here on, every line runs for both new and recycled rows, so any field that varies
		// by hotel must be set below or it keeps the previous hotel's value.
		holder.stars.setText(GuiUtil.selectStarsFromId(items.get(position)
				.getStar().getId()));

		String km = "km";
		if (items.get(position).getHotelSearch() != null) {
			// Only the first search entry's distance is shown, formatted to two decimals in the
			// default locale: 1.234 becomes "a 1.23 km".
			String result = String.format("%.2f", items.get(position)
					.getHotelSearch().get(0).getDistance());
			String distance = "a " + result + " " + km;
			holder.hotelDistance.setText(distance);
			holder.hotelDistance.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE still reserves the text's space in the layout, unlike GONE.
			holder.hotelDistance.setVisibility(View.INVISIBLE);
		}
		holder.hotelAddressTxtView
				.setText(items.get(position).getHotel().getStreet());

		if (items != null && !items.isEmpty()
				&& items.get(position).getImages() != null
				&& !items.get(position).getImages().isEmpty()) {
			// Loads the first image's URL asynchronously into the holder's ImageView, and
			// AnimateFirstDisplayListener crops the bitmap once it arrives.
			imageLoader.displayImage(items.get(position).getImages().get(0)
					.getName__cerca(), holder.image, options,
					animateFirstListener);
		}

		setPrices(position, holder);

		final int pos = position;

		/*
		 * Open the hotel details when the hours container is clicked.
		 */
		holder.hourLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Update the search model to pass to the details query
				updateSearchModel(pos);

				// Each tap starts a new task, so taps made while one is still running start
				// another one.
				new FetchHotelDetailsTask().execute();

			}
		});

		items.get(position).getHotelPackHour();

		// The card icon shows only for hotels whose isTpv is true. GONE frees its space otherwise.
		if (items.get(position).getHotel().isTpv()) {
			holder.card.setVisibility(View.VISIBLE);
		} else {
			holder.card.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. It is stored as the row's
	 * tag.
	 */
	private class ViewHolder {

		public ImageView image;
		public TextView hotelName, hotelAddressTxtView, stars, price3hours,
				price6hours, price12hours, hotelDistance;
		public RelativeLayout container3hours, container6hours,
				container12hours;
		public LinearLayout hourLayout;
		public HorizontalScrollView hourContaier;
		public ImageView card;
	}

	/**
	 * Hides all three pack containers first, so a recycled row keeps none from its previous hotel,
	 * then reveals one container per matching pack. For example, a pack price of 25 with symbol €
	 * reads "25€". Ids matching none of the constants are ignored, a null list leaves everything
	 * hidden, and a repeated id overwrites the earlier text.
	 */
	private void setPrices(int position, ViewHolder holder) {

		hideAll(holder);

		ArrayList<HotelsPackHour> hotelsPackHourList = items.get(position)
				.getHotelPackHour();

		if (hotelsPackHourList != null) {
			for (HotelsPackHour currentItem : hotelsPackHourList) {
				switch (currentItem.getPack_hour_id()) {
				case Constants.THREE_HOURS_PACK:
					holder.container3hours.setVisibility(View.VISIBLE);
					holder.price3hours.setText(currentItem.getMob_price()
							+ currencySymbol);
					break;
				case Constants.SIX_HOURS_PACK:
					holder.container6hours.setVisibility(View.VISIBLE);
					holder.price6hours.setText(currentItem.getMob_price()
							+ currencySymbol);
					break;
				case Constants.TWELVE_HOURS_PACK:
					holder.container12hours.setVisibility(View.VISIBLE);
					holder.price12hours.setText(currentItem.getMob_price()
							+ currencySymbol);
					break;
				}
			}
		}
	}

	private void hideAll(ViewHolder holder) {

		holder.container3hours.setVisibility(View.GONE);
		holder.container6hours.setVisibility(View.GONE);
		holder.container12hours.setVisibility(View.GONE);

	}

	/**
	 * Returns the list read by getCount and getView.
	 */
	public ArrayList<HotelData> getItems() {
		return items;
	}

	/**
	 * Replaces the list read by getCount and getView. The superclass keeps the list given to the
	 * constructor.
	 */
	public void setItems(ArrayList<HotelData> items) {
		this.items = items;
	}

	/**
	 * Edits the search model kept by HotelDataController, not the one given to this adapter. It
	 * stores the tapped hotel's id and, when selectedTime is non-empty, the time, and then writes
	 * the model back to the controller.
	 */
	private void updateSearchModel(int position) {

		// Update the current search model with the id of the selected
		// hotel and the selected time
		SearchModel searchModel = HotelDataController.getInstance(getContext())
				.getCurrentSearchModel();

		if (searchModel != null) {
			searchModel.setId(items.get(position).getHotel().getId());
		}

		if (!selectedTime.equals("")) {
			searchModel.setTime(selectedTime);
		}

		HotelDataController.getInstance(getContext()).setCurrentSearchModel(
				searchModel);

	}

	/**
	 * Shows details fragment.
	 * 
	 * @param hotelData
	 *            Hotel information fetched from server.
	 */
	private void showHotelDetailsFragment(HotelData hotelData) {

		HotelDetailsFragment fragment = new HotelDetailsFragment();

		fragment.setHotelData(hotelData);

		// Both casts require the adapter's context to be a FragmentActivity. Tabs are hidden
		// before the fragment is attached to R.id.TabsActivity_fragment.
		GuiUtil.hideTabsAnimation((Activity) context);

		GuiUtil.attachFragment(((FragmentActivity) context),
				R.id.TabsActivity_fragment, fragment);
	}

	/**
	 * Each execute runs one instance, and its dialog and result fields belong to that run. A
	 * failure in doInBackground cancels the task, which makes AsyncTask call onCancelled on the
	 * main thread.
	 */
	class FetchHotelDetailsTask extends AsyncTask<String, Void, Void> {

		String response;

		ProgressDialog dialog;

		HotelData hotelData;

		@Override
		protected void onPreExecute() {

			// Prepare dialog
			this.dialog = ProgressDialog.show(context, null, "cargando");
			// A transparent window background and a custom layout replace the standard progress
			// look. The text passed to show is replaced by setContentView.
			this.dialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
			this.dialog.setContentView(R.layout.kanguru_progress);
			this.dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Fetch hotel details.
				hotelData = WSControllerClient.getHotelDetails(context,
						searchModel);

			} catch (JSONException e) {
				// A JSON error, like any other exception, cancels the task so onCancelled shows
				// the error.
				dialog.dismiss();
				cancel(true);
				e.printStackTrace();
			} catch (Exception e) {
				cancel(true);
				e.printStackTrace();
			}

			// hotelData stays null on failure. The cancel flag, not this return value, tells the
			// later callbacks what happened.
			return null;
		}

		protected void onCancelled() {

			// The JSONException branch may already have dismissed the progress dialog, hence the
			// check.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Show error dialog
			Dialog errorDialog = GuiUtil.showErrorDialog(
					(FragmentActivity) context,
					context.getString(R.string.server_error), false);

			// Show Error dialog only if is not being shown
			synchronized (context) {
				// Only a failure that arrives while no error dialog is up shows its dialog. The
				// dismiss listener clears the flag so that the next failure can show one again.
				if (!isDialogShowing) {
					errorDialog.show();
					isDialogShowing = true;
				}
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isDialogShowing = false;

					}
				});
			}

			super.onCancelled();
		}

		protected void onPostExecute(Void result) {

			// Dismiss the progress dialog
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Reached only when the details were fetched, since a failure cancels the task.
			if (!isCancelled()) {

				// hotelData here is the value fetched in doInBackground.
				showHotelDetailsFragment(hotelData);
			} else {
				// Show error dialog
				Dialog errorDialog = GuiUtil.showErrorDialog(
						(FragmentActivity) context,
						context.getString(R.string.server_error), false);

				// Show Error dialog only if is not being shown
				synchronized (context) {
					if (!isDialogShowing) {
						errorDialog.show();
						isDialogShowing = true;
					}
					errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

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

	/**
	 * Crops each loaded bitmap to the hotel_thumb_width by hotel_thumb_height resource size before
	 * showing it. A null bitmap leaves the view as it is.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared across all instances of this listener; each URI is kept once,
		 * from its first load.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {

				Bitmap bitmap = GuiUtil.cropBitmap(
						view.getContext(),
						loadedImage,
						view.getContext()
								.getResources()
								.getInteger(R.integer.hotel_thumb_width),
						view.getContext()
								.getResources()
								.getInteger(R.integer.hotel_thumb_height));

				// The cast relies on the loader reporting only for ImageView targets, which holds
				// for the displayImage call in this adapter.
				ImageView imageView = (ImageView) view;

				imageView.setImageBitmap(bitmap);

				if (!displayedImages.contains(imageUri)) {
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
