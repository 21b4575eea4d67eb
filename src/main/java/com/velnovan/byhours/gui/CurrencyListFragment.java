/*
 * Shows a three-row currency picker (EUR, GBP, USD) in which each row can show a check mark. On
 * start it reads the stored "currency" preference, marks the matching row and passes that currency
 * to HotelDataController without leaving the screen. A tap marks the tapped row, passes the new
 * Currency to the controller and reattaches the fragment popped from the current fragment stack.
 * onActivityCreated binds the views and must run before any click, since setSelectedItem and
 * removeSelected use them.
 */
package com.velnovan.byhours.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;

import java.util.Currency;
import java.util.Locale;

public class CurrencyListFragment extends Fragment implements View.OnClickListener{

	//containers
	private RelativeLayout eurContainer;
	private RelativeLayout gbpContainer;
	private RelativeLayout usdContainer;

	//imageviews
	private ImageView eurCheck;
	private ImageView gbpCheck;
	private ImageView usdCheck;

	//selected currency
	private Currency currency;

	/**
	 * Only read here, in onActivityCreated, to restore the last chosen currency code.
	 */
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.currency_list_fragment, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		eurContainer = (RelativeLayout) getView().findViewById(R.id.CurrencyListFragment_eurContainer);
		gbpContainer = (RelativeLayout) getView().findViewById(R.id.CurrencyListFragment_gbpContainer);
		usdContainer = (RelativeLayout) getView().findViewById(R.id.CurrencyListFragment_usdContainer);

		eurCheck = (ImageView) getView().findViewById(R.id.CurrencyListFragment_eurCheck);
		gbpCheck = (ImageView) getView().findViewById(R.id.CurrencyListFragment_gbpCheck);
		usdCheck = (ImageView) getView().findViewById(R.id.CurrencyListFragment_usdCheck);
		
		eurContainer.setOnClickListener(this);
		gbpContainer.setOnClickListener(this);
		usdContainer.setOnClickListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With no stored value the code is "", which Currency.getInstance would reject by throwing,
		// so no currency is taken and no check mark is shown.
		String defaultCurrency = prefs.getString("currency", "");
		currency = defaultCurrency.isEmpty() ? null : Currency.getInstance(defaultCurrency);
		if (currency != null) {
			setSelectedItem(defaultCurrency, false);
		}
	}

	private void setSelectedItem(String currencyCode, boolean goBack)
	{
		//settings variables
		Currency newCurrency = currency;

		//ui
		removeSelected();
		switch (currencyCode) {
		case "EUR":
			eurCheck.setVisibility(View.VISIBLE);
			newCurrency = Currency.getInstance("EUR");
			break;
		case "GBP":
			gbpCheck.setVisibility(View.VISIBLE);
			newCurrency = Currency.getInstance("GBP");
			break;
		case "USD":
			usdCheck.setVisibility(View.VISIBLE);
			// Currency.getInstance(Locale) goes by the country part only, so the "US" country
			// yields USD whatever the language part holds.
			newCurrency = Currency.getInstance(new Locale(Locale.US.getDisplayLanguage(), 
					Locale.US.getCountry()));
			break;
		default:
			break;
		}

		//update
		HotelDataController.getInstance(getActivity()).setCurrency(newCurrency);

		if (goBack) 
		{
			returnToPreviousFragment();
		}
	}

	private void removeSelected()
	{
		// All three are hidden first, so at most one check mark is visible after a selection.
		eurCheck.setVisibility(View.INVISIBLE);
		gbpCheck.setVisibility(View.INVISIBLE);
		usdCheck.setVisibility(View.INVISIBLE);
	}

	private void returnToPreviousFragment()
	{
		// Takes the fragment on top of the Constants.CURRENT stack and shows it in the tabs
		// container, which leaves this picker.
		Fragment fragment = LocalFragmentManager.getInstance(getActivity()).getFragmentStack(Constants.CURRENT).pop();
		GuiUtil.attachFragmentWithoutSaving(getActivity(), R.id.TabsActivity_fragment, fragment, true);
	}

	@Override
	public void onClick(View v) 
	{
		// Each row maps to its code with goBack true, so one tap both records the currency and
		// navigates back.
		switch (v.getId()) 
		{
		case R.id.CurrencyListFragment_eurContainer:
			setSelectedItem("EUR", true);
			break;
		case R.id.CurrencyListFragment_gbpContainer:
			setSelectedItem("GBP", true);
			break;
		case R.id.CurrencyListFragment_usdContainer:
			setSelectedItem("USD", true);
			break;
		default:
			break;
		}
	}
}
