/*
 * Lets the user pick extras for the current reservation and keeps the footer's total price in step
 * with the picks. onActivityCreated takes the current Book from HotelDataController, clears its
 * codes and discounted price, fills a grid with the hotel's extras and registers itself for add
 * and remove callbacks. Each callback parses the shown price text, adds or subtracts an amount and
 * writes the result back formatted, so the TextView holds the running total. The continue button
 * stores the selected extras, price text and currency code in the Book and moves on to
 * CustomerInfoFragment.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.ExtrasGridAdapter;
import com.velnovan.byhours.custom.OnExtraAddedListener;
import com.velnovan.byhours.custom.OnExtraRemovedListener;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.Extra;

import java.util.ArrayList;
import java.util.Currency;

public class ExtrasFragment extends Fragment implements View.OnClickListener, OnExtraAddedListener, OnExtraRemovedListener{
	private Activity activity;
	private Book book;
    private Button btnBook;
    private Currency currency;
    private String currencySymbol;
	private TextView tvPrice;
	private ExtrasGridAdapter adapter;
	private GridView grid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new VisitExtrasTask().execute();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.extras_fragment, container, false);
		grid = (GridView)v.findViewById(R.id.ExtrasFragment_gridview);
				
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		book = HotelDataController.getInstance(getActivity()).getCurrentReservation();
		activity  = getActivity();
		currency = HotelDataController.getInstance(activity).getCurrency();
        // The symbol is used to strip the "symbol/" prefix from the price text before it is parsed
        // as a number.
        currencySymbol = GuiUtil.normalizeSymbol(HotelDataController.getInstance(activity).getCurrency());
		
		// Empties both codes and the discounted price so values left on the shared Book do not
		// carry into this booking.
		clearPreviousBookOptions();
		// This local adapter is the one set on the grid; onClick reads it back through
		// grid.getAdapter().
		ExtrasGridAdapter adapter = new ExtrasGridAdapter(getActivity(), R.layout.extra_grid_item, book.getHotelData().getExtras());
		adapter.setOnExtraAddedListener(this);
		adapter.setOnExtraRemovedListener(this);
		grid.setAdapter(adapter);
		
		btnBook = (Button)getView().findViewById(R.id.ReservationFooter_btnReserve);
		btnBook.setOnClickListener(this);
		tvPrice = (TextView) getView().findViewById(R.id.ReservationFooter_txt_price);
		
		GuiUtil.fillReservationFooter(getView(), book);
		((Button)getView().findViewById(R.id.ReservationFooter_btnReserve)).setText(getString(R.string.continuar));
		// The total starts at the original price, and every extra added or removed changes it from
		// there.
		tvPrice.setText(book.getOriginalPrice());
	}
	
	private void clearPreviousBookOptions()
	{
		book.setCode1("");
		book.setCode2("");
		book.setPriceWithDiscount("");
	}

	class VisitExtrasTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			FlurryController.userEnterIn("Extras");
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		//acciones de los botones
		switch(v.getId()){
			case R.id.ReservationFooter_btnReserve:
				ArrayList<Extra> selectedExtras = ((ExtrasGridAdapter)grid.getAdapter()).getSelectedItems();
				book.setSelectedExtras(selectedExtras);
				// The price is stored as the displayed text, formatted by GuiUtil.formatPrice.
				book.setPrice(tvPrice.getText().toString());
				book.setCurrency(HotelDataController.getInstance(activity).getCurrency().getCurrencyCode());
				HotelDataController.getInstance(getActivity()).setCurrentReservation(book);
				GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, new CustomerInfoFragment());
				break;
		}
	}

	@Override
	public void OnExtraRemoved(Extra extra, float currentprice) {
		// After the prefix is removed, a total of 50.0 with an extra whose currentprice is 10.0
		// gives 40.0. Any other text left in the string makes Float.valueOf throw
		// NumberFormatException.
		float price = (Float.valueOf(tvPrice.getText().toString().replace(currencySymbol+"/","")) - currentprice);
		tvPrice.setText(GuiUtil.formatPrice(price, activity));
		
	}

	@Override
	public void OnExtraAdded(Extra extra) {
		// Adds the extra's own price to the parsed total, the same way OnExtraRemoved subtracts.
		float price = (Float.valueOf(tvPrice.getText().toString().replace(currencySymbol+"/","")) + extra.getPrice());
		tvPrice.setText(GuiUtil.formatPrice(price, activity));
	}

	@Override
	public void onPriceChanged(int operation, float price) {
		float totalPrice;
		// The footer TextView is looked up again from the fragment view before it is read.
		tvPrice = (TextView)getView().findViewById(R.id.ReservationFooter_txt_price);
		// operation 0 adds the price, anything else subtracts it
		if(operation == 0)
			totalPrice = Float.valueOf(tvPrice.getText().toString().replace(currencySymbol+"/", "")) + price;
		else
			totalPrice = Float.valueOf(tvPrice.getText().toString().replace(currencySymbol+"/","")) - price;
		
		tvPrice.setText(GuiUtil.formatPrice(totalPrice, activity));
		
	}
}
