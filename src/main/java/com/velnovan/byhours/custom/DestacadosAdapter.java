/*
 * Binds each GroupDestacados in the backing list to a row inflated from the layout id given at
 * construction, reusing convertView when the list hands one back. The name and description texts
 * are set directly; the image URL goes to the shared ImageLoader singleton with the caller's
 * display options.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.model.GroupDestacados;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * List adapter for the featured groups: image, name and description for each group.
 */
public class DestacadosAdapter extends ArrayAdapter<GroupDestacados> {

	private LayoutInflater inflater;
	private int resource;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;

	/**
	 * resourceId goes both to ArrayAdapter and to the inflation in getView, so the layout must
	 * contain the three DestacadosListItem views.
	 */
	public DestacadosAdapter(Context ctx, int resourceId,
			ArrayList<GroupDestacados> objects, DisplayImageOptions options) {
		super(ctx, resourceId, objects);
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(ctx);
		this.options = options;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false because the list adds the row itself.
			view = inflater.inflate(resource, parent, false);
		}
		GroupDestacados group = getItem(position);
		((TextView) view.findViewById(R.id.DestacadosListItem_name)).setText(group
				.getApp_destacats_name());
		((TextView) view.findViewById(R.id.DestacadosListItem_description)).setText(group
				.getApp_destacats_description());
		// This runs on every bind, recycled rows included, so a reused ImageView gets a request
		// for the current group's image.
		imageLoader.displayImage(group.getApp_destacats_image__app_destacats(),
				(ImageView) view.findViewById(R.id.DestacadosListItem_image), options);
		return view;
	}
}
