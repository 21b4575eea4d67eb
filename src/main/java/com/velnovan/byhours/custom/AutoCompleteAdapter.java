package com.velnovan.byhours.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.model.AutoCompleteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A custom ArrayAdapter used by the AutoCompleteTextView.
 */
public class AutoCompleteAdapter extends ArrayAdapter<AutoCompleteItem> {
	private final String MY_DEBUG_TAG = "CustomerAdapter";
	private ArrayList<AutoCompleteItem> items;

	// the complete list of items, used as the source for filtering
	private ArrayList<AutoCompleteItem> itemsAll;

	// the values to be displayed for the <strong> user input </strong>. so if
	// user types in 'a' in the auto complete text view, it will have all
	// the strings displayed which has 'a'. this is achieved by using the filter
	// created below
	private ArrayList<AutoCompleteItem> suggestions;
	private int viewResourceId;

	/**
	 * The adapter's backing list is items itself, so clear() and add() in publishResults change
	 * the caller's list; itemsAll is a separate copy taken here, so filtering always searches the
	 * full original set.
	 */
	public AutoCompleteAdapter(Context context, int viewResourceId, ArrayList<AutoCompleteItem> items) {
		super(context, viewResourceId, items);
		this.items = items;
		this.itemsAll = (ArrayList<AutoCompleteItem>) items.clone();
		this.suggestions = new ArrayList<AutoCompleteItem>();
		this.viewResourceId = viewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(viewResourceId, null);
		}

		if (items != null && items.get(position) != null) {
			String item = items.get(position).getLabel();
			if (item != null) {
				TextView labelView = (TextView) v.findViewById(R.id.AutoCompleteItem_item);
				if (labelView != null) {
					labelView.setText(item);
				}
			}
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	/**
	 * Custom Filter implementation for custom suggestions we provide.
	 */
	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {

			String str = "";
			if (resultValue != null) {
				str = ((AutoCompleteItem) resultValue).getLabel();
			}
			return str;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint yields empty results with count 0, which publishResults treats as
			// "leave the list as it is".
			FilterResults filterResults = null;
			if (constraint != null) {
				// Each pass fills a new suggestions list, handed out as results.values, so a later
				// pass never changes a list that publishResults is still reading.
				suggestions = new ArrayList<AutoCompleteItem>();
				// Prefix matches are collected first, then any remaining substring matches, so
				// typing "ma" adds "Madrid" before "Alma"; the contains() check keeps an item from
				// appearing twice.
				for (AutoCompleteItem item : itemsAll) {
					if (item.getLabel().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
						suggestions.add(item);
					}
				}
				for (AutoCompleteItem item : itemsAll) {
					if (item.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
						if (!suggestions.contains(item)) {
							suggestions.add(item);
						}
					}
				}

				filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
			} else {
				filterResults = new FilterResults();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<AutoCompleteItem> filteredList = (ArrayList<AutoCompleteItem>) results.values;
			ArrayList<AutoCompleteItem> itemList = new ArrayList<AutoCompleteItem>();
			// sortItems reorders the whole result by type and then by label, so the prefix-first
			// order built during filtering does not survive into the displayed list.
			filteredList = sortItems(filteredList);
			// With no matches the adapter keeps showing the previous suggestions rather than being
			// emptied.
			if (results != null && results.count > 0) {
				AutoCompleteAdapter.this.clear();
				try {
					for (AutoCompleteItem c : filteredList) {
						itemList.add(c);
					}
				} catch (Exception e) {
				}

				for (Iterator<AutoCompleteItem> i = itemList.iterator(); i.hasNext(); ) {
					AutoCompleteItem item = i.next();
					AutoCompleteAdapter.this.add(item);
				}
				AutoCompleteAdapter.this.notifyDataSetChanged();
			}
		}

		// Returns a new list, so the shared suggestions list is never reordered in place.
		protected ArrayList<AutoCompleteItem> sortItems(final ArrayList<AutoCompleteItem> items) {
			final ArrayList<AutoCompleteItem> results;
			if (items == null || items.size() == 0) {
				results = new ArrayList<AutoCompleteItem>();
			}else {
				results = new ArrayList<AutoCompleteItem>();
				results.addAll(items);
				if (items.size() > 1) {
					// Items of type 0 come before every other type; within one type, labels are
					// compared case-insensitively. Two different non-zero types each report the
					// other as greater, so only types 0 and one other value give a consistent
					// order.
					Collections.sort(results, new Comparator<AutoCompleteItem>() {
						@Override
						public int compare(AutoCompleteItem first, AutoCompleteItem second) {
							if (first.getType() == second.getType()) { // menu in same list
								return first.getLabel().toLowerCase().compareTo(second.getLabel().toLowerCase());
							}else { // in different list
								if (first.getType() == 0) { // first is in first list, second is in second list
									return -1;
								}else { // first is in second list, second is in first list
									return 1;
								}
							}
						}
					});
				}
			}
			return results;
		}
	};
}
