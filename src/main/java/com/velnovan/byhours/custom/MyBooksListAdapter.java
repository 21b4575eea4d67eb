/*
 * Fills each row of a bookings list with the hotel's name, stars, street and image, the booking's
 * day, month and weekday, its entry time, and its price with an hour count. Row views are reused
 * through a ViewHolder kept in the view tag. getView calls the four fill methods on every call,
 * new or recycled, so each shown field of a recycled row is overwritten for the current booking.
 * Images load asynchronously through the shared ImageLoader and are cropped to thumbnail size by
 * AnimateFirstDisplayListener, and the delete-mode flag is kept for callers through its getter and
 * setter.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.model.MyBook;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;

public class MyBooksListAdapter extends ArrayAdapter<MyBook> {

	private LayoutInflater inflater;
	/**
	 * The list that getCount and getView read. setItems replaces it, while the superclass keeps
	 * the constructor's list.
	 */
	private ArrayList<MyBook> items;
	private int resource;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;
	private boolean isDeleteMode = false;

	public MyBooksListAdapter(Context ctx, int resourceId,
			ArrayList<MyBook> objects, DisplayImageOptions options) {
		super(ctx, resourceId, objects);
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.items = objects;
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list makes this throw, so setItems needs a non-null list.
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		// Views are looked up only when a row is first inflated. Recycled rows take their holder
		// from the tag.
		if (convertView == null) {

			view = (RelativeLayout) inflater.inflate(resource, null);

			ImageView image = (ImageView) view
					.findViewById(R.id.MyBooksListItem_image);
			TextView hotelNameTxtView = (TextView) view
					.findViewById(R.id.MyBooksListItem_hotelName);
			TextView hotelAddressTxtView = (TextView) view
					.findViewById(R.id.MyBooksListItem_address);
			TextView stars = (TextView) view
					.findViewById(R.id.MyBooksListItem_stars);
			TextView day = (TextView) view
					.findViewById(R.id.MyBooksListItem_txt_day);
			TextView weekDay = (TextView) view
					.findViewById(R.id.MyBooksListItem_txt_week_day);
			TextView month = (TextView) view
					.findViewById(R.id.MyBooksListItem_txt_month);
			TextView entryTime = (TextView) view
					.findViewById(R.id.MyBooksListItem_txt_entry_time);
			TextView price = (TextView) view
					.findViewById(R.id.MyBooksListItem_txt_price);
			TextView hours = (TextView) view
					.findViewById(R.id.MyBooksListItem_txt_hours);

			// Set the variables
			holder = new ViewHolder();
			holder.hotelAddressTxtView = hotelAddressTxtView;
			holder.hotelName = hotelNameTxtView;
			holder.stars = stars;
			holder.image = image;
			holder.entryTime = entryTime;
			holder.day = day;
			holder.weekDay = weekDay;
			holder.month = month;
			holder.price = price;
			holder.hours = hours;

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set the information
		fillHotelInfo(position, holder);
		// The fill methods write separate views, so the order of these calls does not change the
		// result.
		fillPriceInfo(position, holder);
		fillDateInfo(position, holder);
		fillTimeEntryInfo(position, holder);
		
		return view;
	}

	private class ViewHolder {

		public ImageView image;
		public TextView hotelName, hotelAddressTxtView, stars, hotelDistance,
				entryTime, day, month, weekDay, price, hours;
	}

	private void fillTimeEntryInfo(int position, ViewHolder holder) {

		// Shows the booking's hour string exactly as given, with no formatting.
		holder.entryTime.setText(items.get(position).getHour());

	}

	private void fillDateInfo(int position, ViewHolder holder) {

		// GuiUtil.setDateInfo receives the three text views and the whole booking, and fills the
		// views from it.
		GuiUtil.setDateInfo(holder.day, holder.month, holder.weekDay,
				items.get(position));

	}

	private void fillPriceInfo(int position, ViewHolder holder) {

		// Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
		// code, and NullPointerException for null, so each booking needs a valid currency code.
		String currencySymbol = GuiUtil.normalizeSymbol(Currency
				.getInstance(items.get(position).getCurrency()));

		// Adds the symbol and a slash only when the price lacks them. With symbol €, a price of
		// "30" shows as "30€/", while "30€/" is shown unchanged. A booking of 3 hours then shows
		// "3h".
		if (items.get(position).getPrice().contains(currencySymbol + "/")) {

			holder.price.setText(items.get(position).getPrice());

		} else {

			holder.price.setText(items.get(position).getPrice() + currencySymbol
					+ "/");
		}
		holder.hours.setText(items.get(position).getNumberHours() + "h");
	}

	private void fillHotelInfo(int position, ViewHolder holder) {

		holder.hotelName.setText(items.get(position).getName());

		holder.stars.setText(GuiUtil.selectStarsFromId(items.get(position)
				.getCategoryID()));

		holder.hotelAddressTxtView.setText(items.get(position).getStreet());

		// Loads the image URL asynchronously, and the listener crops the bitmap when it arrives.
		imageLoader.displayImage(items.get(position).getImageURL(),
				holder.image, options, animateFirstListener);
	}

	public ArrayList<MyBook> getItems() {
		return items;
	}

	public void setItems(ArrayList<MyBook> items) {
		this.items = items;
	}

	public boolean isDeleteMode() {
		return isDeleteMode;
	}


	public void setDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}

	/**
	 * Same cropping listener as in the hotel list, with its own static URI list that is separate
	 * from the other adapters' lists.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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

				ImageView imageView = (ImageView) view;

				imageView.setImageBitmap(bitmap);

				if (!displayedImages.contains(imageUri)) {
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
