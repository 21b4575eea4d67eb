/*
 * Fills each row of a promotions list with a promo's name, description, pack-hours text, price and
 * image, reusing row views through a ViewHolder stored in the view tag. Text fields are shown
 * exactly as the GroupPromos getters return them. The image is loaded asynchronously by the shared
 * ImageLoader, and AnimateFirstDisplayListener puts the loaded bitmap on the view.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.model.GroupPromos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PromosListAdapter extends ArrayAdapter<GroupPromos> {

	private LayoutInflater inflater;
	private ArrayList<GroupPromos> items;
	private int resource;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public PromosListAdapter(Context ctx, int resourceId,
			ArrayList<GroupPromos> objects, DisplayImageOptions options) {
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
	public long getItemId(int position) {
		// Uses the row position as its id, so ids follow list order and change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		// Views are looked up only when a row is first inflated. Recycled rows take their holder
		// from the tag.
		if (convertView == null) {

			view = (LinearLayout) inflater.inflate(resource, null);

			ImageView image = (ImageView) view
					.findViewById(R.id.PromosListItem_image);

			TextView tvName = (TextView) view
					.findViewById(R.id.PromosListItem_name);

			TextView tvPrice = (TextView) view
					.findViewById(R.id.PromosListItem_price);

			TextView tvDesc = (TextView) view
					.findViewById(R.id.PromosListItem_description);

			TextView tvPackHours = (TextView) view
					.findViewById(R.id.PromosListItem_pack_hours);
			
			// Set the variables
			holder = new ViewHolder();
			holder.image = image;
			holder.tvDesc = tvDesc;
			holder.tvName = tvName;
			holder.tvPackHours = tvPackHours;
			holder.tvPrice = tvPrice;

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set the information

		holder.tvDesc.setText(items.get(position)
				.getApp_promos_description());

		// Every text field is rewritten on each call, so a recycled row shows no text from its
		// previous promo.
		holder.tvName.setText(items.get(position)
				.getApp_promos_name());
		
		holder.tvPackHours.setText(items.get(position)
				.getApp_promos_packh_text());
		
		holder.tvPrice.setText(items.get(position)
				.getApp_promos_price());
		
		// Loads the promo's image URL asynchronously into the row's ImageView, with the listener
		// below receiving the bitmap.
		imageLoader.displayImage(
				items.get(position)
						.getApp_promos_image__app_promos2(),
				holder.image, options, animateFirstListener);

		

		return view;
	}

	private class ViewHolder {

		public ImageView image;
		public TextView tvName, tvDesc, tvPrice, tvPackHours;
	}

	public ArrayList<GroupPromos> getItems() {
		return items;
	}

	/**
	 * Replaces the list read by getCount and getView. The superclass keeps the list given to the
	 * constructor.
	 */
	public void setItems(ArrayList<GroupPromos> items) {
		this.items = items;
	}

	/**
	 * Unlike the other adapters' listeners, this one adds the URI on every load without a contains
	 * check, so a URI loaded several times appears several times in the list.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = 
			Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				
				GuiUtil.scaleBitmap(view.getContext(),
						loadedImage, 
						540, 170);

				ImageView imageView = (ImageView) view;

				// The view gets loadedImage exactly as the loader delivered it.
				imageView.setImageBitmap(loadedImage);

				displayedImages.add(imageUri);
			}
		}
	}
}
