/*
 * Lists the booked extras of a reservation in rows, each with an icon, a name, a two-digit
 * quantity and a price. getView builds a ViewHolder the first time a row view is inflated and
 * reuses it when the view is recycled, and it rebinds the icon and texts on every call so a
 * recycled row always shows its current position. setItems swaps the backing list and refreshes
 * the view.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.ExtraBook;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExtrasListAdapter extends ArrayAdapter<ExtraBook> {

	private LayoutInflater inflater;
	private int resource;
	private Context context;
	private ArrayList<ExtraBook> items;
	protected ImageLoader imageLoader;

	public ExtrasListAdapter(Context ctx, int resourceId, ArrayList<ExtraBook> objects) {

		super(ctx, resourceId, objects);
		this.resource = resourceId;
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.items = objects;

		imageLoader = ImageLoader.getInstance();

	}

	// Counts the list that setItems last gave, which getView reads, not the one the superclass
	// was built with.
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;

		// Only a newly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {

			view = (LinearLayout) inflater.inflate(resource, null);

			ImageView image = (ImageView) view.findViewById(R.id.ExtraListItem_image);
			TextView name = (TextView) view.findViewById(R.id.ExtraListItem_name);
			TextView quantity = (TextView) view.findViewById(R.id.ExtraListItem_quantity);
			TextView price = (TextView) view.findViewById(R.id.ExtraListItem_price);

			holder = new ViewHolder();
			holder.name = name;
			holder.image = image;
			holder.quantity = quantity;
			holder.price = price;

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}

		// Binding happens for both new and recycled rows, so no recycled row keeps the data of its
		// earlier position.
		setExtraIcon(holder.image, items.get(position));
		setExtraInfo(holder.name, holder.quantity, holder.price, position);

		return view;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView name;
		private TextView quantity;
		private TextView price;
	}

	public ArrayList<ExtraBook> getItems() {
		return items;
	}

	public void setItems(ArrayList<ExtraBook> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private void setExtraInfo(TextView name, TextView quantity, TextView price, int position) {
		int amount = items.get(position).getCantidad();
		// Amounts of 9 or less get a leading zero, so 5 shows as "05" and 12 as "12".
		if (amount <= 9) {
			quantity.setText("0" + amount);
		} else {
			quantity.setText("" + amount);
		}

		// The symbol is looked up again for every row.
		String currencySymbol = GuiUtil.normalizeSymbol(HotelDataController.getInstance(context).getCurrency());

		name.setText(items.get(position).getName());
		// The stored price is shown as it is and is not multiplied by the amount.
		price.setText(items.get(position).getPrice() + currencySymbol);

	}

    /**
     * The drawable is chosen by GuiUtil from the extra's global id.
     */
    private void setExtraIcon(ImageView image, ExtraBook extra) {

        int resourceId = GuiUtil.getExtraResourceIdByExtraId(extra.getGlobal_extra_id());

        image.setImageResource(resourceId);

    }

}
