/*
 * Shows hotel extras as grid cells: tapping an extra's icon selects it and reveals a stepper for
 * its amount, and tapping it again deselects it. getView builds each cell's views, texts and click
 * listeners once for its position. The plus and minus buttons go through setCountText and
 * setPriceText, which keep the count label, the price label and the extra's selected amount in
 * step. Selected extras live in selectedItems, and every selection, removal and paid price change
 * is reported to the two listeners, which are called without null checks and so must be registered
 * before any cell is tapped. The price label also holds state: removal reads the current total
 * back from it.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Extra;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

public class ExtrasGridAdapter extends ArrayAdapter<Extra> {

	private LayoutInflater inflater;
	private int resource;
	private Context context;
	/**
	 * Backs getCount and getView; setItems swaps it without calling notifyDataSetChanged.
	 */
	private ArrayList<Extra> items;
	/**
	 * Stays null until the first selection or a call to setSelectedItems.
	 */
	private ArrayList<Extra> selectedItems;
	protected ImageLoader imageLoader;
	/**
	 * Read once from HotelDataController in the constructor, so it is not refreshed later; it is
	 * appended to every price label and stripped again when a total is parsed back.
	 */
	private String currencySymbol;
	private Currency currency;
	/**
	 * Told of each added extra and of each price change on a paid extra.
	 */
	OnExtraAddedListener mExtraAddedListener;
	OnExtraRemovedListener mExtraRemovedListener;

	/**
	 * Counts the items field rather than the list given to the superclass, so it follows whatever
	 * setItems last stored.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ExtrasGridAdapter(Context ctx, int resourceId, ArrayList<Extra> objects) {

		super(ctx, resourceId, objects);
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.items = objects;

		currencySymbol = GuiUtil.normalizeSymbol(HotelDataController.getInstance(context).getCurrency());

		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final int itemPosition = position;

		// The holder is built only for a newly inflated view, and the icon, texts and click
		// listeners are bound to this position then. A recycled convertView is kept only for the
		// position it was bound to; for another one a new view is inflated.
		if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {

			view = (LinearLayout) inflater.inflate(resource, null);

			LinearLayout container = (LinearLayout) view.findViewById(R.id.ExtrasGridItem_stepper_container);
			ImageView image = (ImageView) view.findViewById(R.id.ExtrasGridItem_image);

			// The icon depends only on the extra's global id.
			setExtraIcon(image, items.get(itemPosition));

			TextView price = (TextView) view.findViewById(R.id.ExtrasGridItem_price_txt);
			TextView count = (TextView) view.findViewById(R.id.ExtrasGridItem_count_txt);
			TextView title = (TextView) view.findViewById(R.id.ExtrasGridItem_title);
			ImageButton plus = (ImageButton) view.findViewById(R.id.ExtrasGridItem_btn_plus);
			ImageButton minus = (ImageButton) view.findViewById(R.id.ExtrasGridItem_btn_minus);

			final ViewHolder holder = new ViewHolder();
			// Records which item this view was built for, so getView can tell whether a recycled
			// view still fits.
			holder.position = itemPosition;
			holder.stepperContainer = container;
			holder.tvTitle = title;
			holder.image = image;
			holder.tvCount = count;
			holder.tvPrice = price;
			holder.btnPlus = plus;
			holder.btnMinus = minus;

			// A zero price shows the localized "for free" string instead of a number.
			if (items.get(itemPosition).getPrice() == 0) {
				holder.tvPrice.setText(context.getString(R.string.for_free));
			} else {
				holder.tvPrice.setText(items.get(itemPosition).getPrice() + currencySymbol);
			}

			// The uppercased app description is used when present and non-empty; otherwise the
			// uppercased name is used.
			if (items.get(itemPosition).getAppdesc() != null && items.get(itemPosition).getAppdesc().compareTo("") != 0) {
				holder.tvTitle.setText("" + items.get(itemPosition).getAppdesc().toUpperCase());
			} else {
				holder.tvTitle.setText("" + items.get(itemPosition).getName().toUpperCase());
			}

			// Titles of 10 or more characters switch to the extras_big_text_size dimension,
			// applied in pixels.
			if (holder.tvTitle.getText().length() >= 10) {

				holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.extras_big_text_size));

			}

			// An extra selected before its view was recycled shows its stepper, amount and price
			// again.
			if (selectedItems != null && selectedItems.contains(items.get(itemPosition))) {
				image.setSelected(true);
				container.setVisibility(View.VISIBLE);
				holder.tvCount.setText("" + items.get(itemPosition).getSelectedAmount());
				if (items.get(itemPosition).getPrice() != 0) {
					// The label shows the total, not the unit price: a price of 2.5 with an amount
					// of 3 shows 7.5 followed by the symbol.
					holder.tvPrice.setText(items.get(itemPosition).getSelectedAmount() * items.get(itemPosition).getPrice() + currencySymbol);
				}
			}

			setOnclickListeners(holder, itemPosition);

			view.setTag(holder);
		} else {
			ViewHolder oldHolder = (ViewHolder) view.getTag();
		}

		fillExtraInfo(items.get(position));

		return view;
	}

	/**
	 * Known global ids get their own drawable; any other id falls back to the generic extra icon.
	 */
	private void setExtraIcon(ImageView image, Extra extra) {

		switch (extra.getGlobal_extra_id()) {
			case 2:
				image.setImageResource(R.drawable.parking_extra_icon);
				break;
			case 4:
				image.setImageResource(R.drawable.desayuno_extra_icon);
				break;
			case 5:
				image.setImageResource(R.drawable.wifi_extra_icon);
				break;
			case 9:
				image.setImageResource(R.drawable.cuna_extra_icon);
				break;
			case 15:
				image.setImageResource(R.drawable.taxi_extra_icon);
				break;
			case 16:
				image.setImageResource(R.drawable.hora_extra_icon);
				break;

			default:
				image.setImageResource(R.drawable.generico_extra_icon);
				break;
		}
	}

	private void setOnclickListeners(final ViewHolder holder, final int itemPosition) {

		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The stepper's visibility decides the action: hidden means the tap selects the
				// extra, shown means it deselects it.
				if (!holder.stepperContainer.isShown()) {
					v.setSelected(true);

					// A new selection always starts at an amount of 1, matching the count label.
					items.get(itemPosition).setSelectedAmount(1);

					addItemToSelectedList(items.get(itemPosition));

					Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
					holder.tvPrice.setAnimation(slideIn);

					Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					holder.stepperContainer.setAnimation(fadeIn);

					// The stepper is shown at once, and shown again when the price slide-in ends.
					holder.stepperContainer.setVisibility(View.VISIBLE);

					slideIn.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							holder.stepperContainer.setVisibility(View.VISIBLE);

						}
					});
				} else {

					// This runs before the price label is reset, because removal parses the
					// current total from that label; after the reset it would read only the unit
					// price.
					removeItemFromSelectedList(items.get(itemPosition), holder.tvPrice);

					// Puts the stepper back to 1 so that a later selection starts from the same
					// amount as setSelectedAmount(1).
					holder.tvCount.setText("1");

					if (items.get(itemPosition).getPrice() == 0) {
						holder.tvPrice.setText(context.getString(R.string.for_free));
					} else {
						holder.tvPrice.setText(items.get(itemPosition).getPrice() + currencySymbol);
					}

					v.setSelected(false);

					final Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_extras);

					Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
					holder.stepperContainer.setAnimation(fadeOut);

					fadeOut.start();

					// The stepper is hidden only once the fade-out ends, and only then does the
					// price slide out.
					fadeOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.stepperContainer.setVisibility(View.GONE);

							holder.tvPrice.setAnimation(slideOut);
						}
					});

				}

			}
		});

		holder.btnPlus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Extras whose use_amount is 0 ignore the plus button, and setCountText raises the
				// count only when use_amount is 1.
				if (items.get(itemPosition).getUse_amount() != 0) {
					int count = setCountText(Constants.PLUS, holder.tvCount, items.get(itemPosition));

					setPriceText(Constants.PLUS, count, holder.tvPrice, items.get(itemPosition).getPrice());
				}
			}
		});

		holder.btnMinus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Minus lowers the count down to 1 at most; pressed while the count reads "1" it
				// runs the image click instead, which deselects the extra.
				if (!holder.tvCount.getText().toString().equals("1")) {
					int count = setCountText(Constants.MINUS, holder.tvCount, items.get(itemPosition));

					setPriceText(Constants.MINUS, count, holder.tvPrice, items.get(itemPosition).getPrice());
				} else {

					holder.image.performClick();

				}

			}
		});

	}

	/**
	 * Free extras only get the "for free" text and are not reported. Otherwise the label shows
	 * count times price, and the listener gets the unit price with the operation: price 2.5 and
	 * count 4 show 10.0 and report 2.5.
	 */
	public void setPriceText(int operation, int count, TextView tvPrice, float price) {

		if (price == 0) {
			tvPrice.setText(context.getString(R.string.for_free));
		} else {
			tvPrice.setText(count * price + currencySymbol);
			mExtraAddedListener.onPriceChanged(operation, price);
		}
	}

	private class ViewHolder {
		public int position;
		public LinearLayout stepperContainer;
		public TextView tvTitle;
		public ImageView image;
		public TextView tvCount;
		public TextView tvPrice;
		public ImageButton btnPlus;
		public ImageButton btnMinus;

	}

	private void fillExtraInfo(final Extra extra) {
	}

	public ArrayList<Extra> getItems() {
		return items;
	}

	public void setItems(ArrayList<Extra> items) {
		this.items = items;
	}

	/**
	 * Parses the count label, treating an empty label as 1, applies the operation, writes the
	 * result back and returns it. Minus never takes the count below 1. The new amount is also
	 * stored on the matching entry of selectedItems.
	 */
	private int setCountText(int operation, TextView countTextView, Extra extra) {
		int count;
		if (countTextView.getText().toString().equals("")) {
			count = 1;
		} else {
			count = Integer.valueOf(countTextView.getText().toString());
		}

		switch (operation) {
			case Constants.PLUS:
				if (extra.getUse_amount() == 1) {
					count++;
				}
				break;
			case Constants.MINUS:
				if (count > 1) {
					count--;
				}
				break;
			default:
				break;
		}

		countTextView.setText("" + count);

		// contains and indexOf match by Extra.equals, unlike removal, which matches by id.
		if (selectedItems.contains(extra)) {
			selectedItems.get(selectedItems.indexOf(extra)).setSelectedAmount(count);
		}

		return count;
	}

	/**
	 * The selected list is created on the first add.
	 */
	public void addItemToSelectedList(Extra item) {

		if (selectedItems == null) {
			selectedItems = new ArrayList<Extra>();
		}
		selectedItems.add(item);

		mExtraAddedListener.OnExtraAdded(item);
	}

	/**
	 * The price sent to the remove listener is the displayed total with the currency symbol
	 * stripped, or 0 when the label reads "for free"; a label of 7.5 plus the symbol gives 7.5.
	 */
	public void removeItemFromSelectedList(Extra item, TextView tvPrice) {

		float price = 0;
		if (!tvPrice.getText().toString().equals(context.getString(R.string.for_free))) {
			price = Float.valueOf(tvPrice.getText().toString().replace(currencySymbol, ""));
		}

		if (selectedItems != null) {

			// Iterates over a copy so the original list can be changed inside the loop.
			List<Extra> copy = new ArrayList<Extra>(selectedItems);
			for (Iterator<Extra> iter = copy.iterator(); iter.hasNext(); ) {
				Extra selectedExtra = iter.next();
				// Matches by id, and only the first match is removed before returning.
				if (selectedExtra.getId() == item.getId()) {
					// Since nothing was removed before this point, an index in the copy is the
					// same index in selectedItems.
					selectedItems.remove(copy.indexOf(selectedExtra));

					// Called only when a match is found.
					mExtraRemovedListener.OnExtraRemoved(item, price);

					return;
				}
			}
		}
	}

	public ArrayList<Extra> getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(ArrayList<Extra> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public void setOnExtraAddedListener(OnExtraAddedListener eventListener) {
		mExtraAddedListener = eventListener;
	}

	public void setOnExtraRemovedListener(OnExtraRemovedListener eventListener) {
		mExtraRemovedListener = eventListener;
	}

}
