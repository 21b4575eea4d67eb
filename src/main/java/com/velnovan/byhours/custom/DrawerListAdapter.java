/*
 * Each drawer row is inflated from drawer_list_item, the same layout id given to ArrayAdapter, and
 * reused when convertView is passed in. Every bind sets both the icon and the title, so a recycled
 * row never keeps an earlier item's content.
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

import java.util.ArrayList;

/**
 * List adapter for the navigation drawer: icon and title for each item.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

	private LayoutInflater inflater;

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
		super(context, R.layout.drawer_list_item, items);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		// position indexes the list passed to the constructor.
		DrawerItem item = getItem(position);
		((ImageView) view.findViewById(R.id.DrawerListItem_icon)).setImageResource(item.getIcon());
		((TextView) view.findViewById(R.id.DrawerListItem_title)).setText(item.getTitle());
		return view;
	}
}
