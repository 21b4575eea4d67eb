/*
 * Shows room types as rows with a name, a selection marker and a thumbnail. getView reuses rows
 * through a ViewHolder kept in each row's tag. It shows the marker only on the row whose position
 * equals the selected index, and passes the first image's URL to the shared ImageLoader. When a
 * load finishes, the static listener crops the bitmap to the room thumbnail size read from
 * resources. The items field, not the list kept by ArrayAdapter, sets the row count and row
 * contents, so setItems changes what later getView calls read.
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
import com.velnovan.byhours.model.RoomType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RoomTypeListAdapter extends ArrayAdapter<RoomType> {	
	/**
	 * Starts at 0, so the first row shows the marker until setSelectedItem is called; a value
	 * outside the list marks no row.
	 */
	private int selectedItem = 0; 
	private int resource;
	private LayoutInflater inflater;  
	private DisplayImageOptions options;
	private ArrayList<RoomType> items;
	private Context context;
	protected ImageLoader imageLoader;
	/**
	 * Passed to every displayImage call so each finished load is cropped to thumbnail size before
	 * it shows.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public RoomTypeListAdapter(Context ctx, int resourceId,ArrayList<RoomType> objects, DisplayImageOptions options) {
		super(ctx, resourceId, objects); 
		resource = resourceId;
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		items = objects;
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Row ids are plain positions, so an id follows the slot, not the room, when items change.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedItem(int selected)
	{
		this.selectedItem = selected;
	}
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		// Only a new row is inflated and has its views looked up; a reused row takes the holder
		// stored in its tag.
		if (convertView == null) {
			view = (RelativeLayout) inflater.inflate(resource, null);

			// This thumbnail is set only when the row is created; the loader call below runs for
			// every row after that.
			ImageView image = (ImageView) view.findViewById(R.id.image);
			// The image list is checked for null and for being empty before get(0) is called.
			if (items!=null && items.size()>0 && items.get(position).getImages()!=null && !items.get(position).getImages().isEmpty())
						image.setImageBitmap(items.get(position).getImages().get(0).getHotelListThumb());			

			ImageView isSelectedImageView = (ImageView) view.findViewById(R.id.currentImg);
			TextView roomNameTxtView = (TextView) view.findViewById(R.id.roomName);

			holder = new ViewHolder();
			holder.roomName = roomNameTxtView;
			holder.image = image;
			holder.isSelectedImage = isSelectedImageView;

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.roomName.setText(items.get(position).getName());		

		// Both branches must set visibility, or a reused row would keep the marker from an earlier
		// position.
		if (position == selectedItem) {
			holder.isSelectedImage.setVisibility(View.VISIBLE);
		} else {
			holder.isSelectedImage.setVisibility(View.GONE);
		}
		
		// A room without images gets a null URI, for which the loader shows the empty-URI image
		// and drops a load still pending on a recycled row, so no row keeps another room's image.
		if (items!=null && items.size()>0 && items.get(position).getImages()!=null && !items.get(position).getImages().isEmpty())
		{
			imageLoader.displayImage(items.get(position).getImages().get(0).getName__cerca(), holder.image, 
					options, animateFirstListener); 		
		}
		else
		{
			imageLoader.displayImage(null, holder.image, options, animateFirstListener);
		}
		return view; 
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every adapter instance, since it is static; each URI is added once, on its
		 * first load.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the view as the loader left it.
			if (loadedImage != null) {
				// Sizes come from the room_thumb_width and room_thumb_height integers, and the
				// cropped bitmap is set over the view's current image.
				Bitmap bitmap = GuiUtil.cropBitmap(view.getContext(), loadedImage, view.getContext().getResources().getInteger(R.integer.room_thumb_width),view.getContext().getResources().getInteger(R.integer.room_thumb_height));				
			    ImageView imageView = (ImageView) view; 
		    	imageView.setImageBitmap(bitmap);
	      		if (!displayedImages.contains(imageUri))
	      			displayedImages.add(imageUri); 
				
			}
		}
	}
	
	/**
	 * View holder class.
	 * */
	private class ViewHolder {
		public TextView roomName;
		public ImageView image;
		public ImageView isSelectedImage;
	}


	/**
	 * Returns the live list, not a copy, so changes made by a caller reach the rows.
	 */
	public ArrayList<RoomType> getItems() {
		return items;
	}


	public void setItems(ArrayList<RoomType> items) {
		this.items = items;
	}

}
