/*
 * Shows hotel filter controls and, when the filter button is pressed, narrows a copied hotel list
 * and hands it to the hotel list fragment. onActivityCreated looks up the views, sets their
 * defaults and takes the copy. The four service toggles live in the shared FiltersController
 * instance, so their on/off state outlasts this fragment. applyFilters runs distance, price,
 * category and service filters in that order, each removing entries from the same list. That list
 * is the one copy, so a second press filters what the first press left.
 */
package com.velnovan.byhours.gui;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnovan.byhours.R;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.FiltersController;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.HotelSearch;
import com.velnovan.byhours.model.HotelsPackHour;
import com.velnovan.byhours.model.Service;

import java.util.ArrayList;

public class FiltersFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private Button btnFilter;
	private FiltersController filters;
	private EditText editMinPrice;
	private EditText editMaxPrice;
	private ImageView imvWifi;
	private ImageView imvParking;
	private ImageView imvSpa;
	private ImageView imvPiscina;
	private CheckBox oneStar;
	private CheckBox twoStars;
	private CheckBox threeStars;
	private CheckBox fourStars;
	private CheckBox fiveStars;
	ArrayList<HotelData> hotelDataList;
	private SeekBar seekBarKms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends the screen-visit event off the main thread each time the fragment is created.
		new VisitFiltersTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filters, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the activity's filters button while this screen is showing.
		getActivity().findViewById(R.id.btnFilters).setVisibility(View.GONE);
		initComponents();
		// Copies each hotel with the HotelData copy constructor, so the filters remove entries
		// from this copy and not from the controller's list.
		hotelDataList = cloneList(HotelDataController.getInstance(
				getActivity()).getHotelDataArrayList());
		seekBarKms.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.orange_btn),
				PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Builds a new list of the same size holding one copy per element; a null list fails at
	 * list.size().
	 */
	public ArrayList<HotelData> cloneList(ArrayList<HotelData> list) {
		ArrayList<HotelData> clonedList = new ArrayList<HotelData>(list.size());
		for (HotelData hotelData : list)
			clonedList.add(new HotelData(hotelData));
		return clonedList;
	}

	/**
	 * Looks up views through the activity rather than the inflated view, so it only works once the
	 * fragment's layout is attached, as it is in onActivityCreated.
	 */
	private void initComponents() {
		filters = FiltersController.getInstance();

		oneStar = (CheckBox) getActivity().findViewById(
				R.id.filters_imv_onestar);
		twoStars = (CheckBox) getActivity().findViewById(
				R.id.filters_imv_twostar);
		threeStars = (CheckBox) getActivity().findViewById(
				R.id.filters_imv_threestar);
		fourStars = (CheckBox) getActivity().findViewById(
				R.id.filters_imv_fourstar);
		fiveStars = (CheckBox) getActivity().findViewById(
				R.id.filters_imv_fivestar);
		imvWifi = (ImageView) getActivity().findViewById(R.id.filters_imv_wifi);
		imvParking = (ImageView) getActivity().findViewById(
				R.id.filters_imv_parking);
		imvSpa = (ImageView) getActivity().findViewById(R.id.filters_imv_spa);
		imvPiscina = (ImageView) getActivity().findViewById(
				R.id.filters_imv_piscina);
		seekBarKms = (SeekBar) getActivity().findViewById(
				R.id.filters_seekBar1);
		editMinPrice = (EditText) getActivity().findViewById(
				R.id.filters_etxt_minprice);
		editMaxPrice = (EditText) getActivity().findViewById(
				R.id.filters_etxt_maxprice);
		editMinPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
		editMaxPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
		btnFilter = (Button) getActivity().findViewById(
				R.id.filters_btn_filter);
		btnFilter.setOnClickListener(this);
		oneStar.setOnCheckedChangeListener(this);
		twoStars.setOnCheckedChangeListener(this);
		threeStars.setOnCheckedChangeListener(this);
		fourStars.setOnCheckedChangeListener(this);
		fiveStars.setOnCheckedChangeListener(this);
		imvWifi.setOnClickListener(this);
		imvParking.setOnClickListener(this);
		imvSpa.setOnClickListener(this);
		imvPiscina.setOnClickListener(this);
		seekBarKms.setOnSeekBarChangeListener(this);

		// All five stars start checked, so the category filter keeps every id it maps until the
		// user unchecks one.
		oneStar.setChecked(true);
		twoStars.setChecked(true);
		threeStars.setChecked(true);
		fourStars.setChecked(true);
		fiveStars.setChecked(true);

		// Passing false only repaints the four icons from the controller's stored flags without
		// flipping them.
		toggleIcons(false);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.filters_imv_wifi:
			toggleWifi(true);
			break;
		case R.id.filters_imv_parking:
			toggleParking(true);
			break;
		case R.id.filters_imv_spa:
			toggleSpa(true);
			break;
		case R.id.filters_imv_piscina:
			togglePool(true);
			break;

		case R.id.filters_btn_filter:
			GuiUtil.hideKeyBoard(getActivity());
			GuiUtil.hideKeyBoard(getActivity());
			ArrayList<HotelData> filteredDataList = applyFilters();
			// The fragment popped from the current stack only gets the filtered list and is
			// reattached when it is a HotelListFragment; any other type gets neither.
			Fragment fragment = LocalFragmentManager.getInstance(getActivity())
					.getFragmentStack(Constants.CURRENT).pop();
			if (fragment instanceof HotelListFragment) {
				Bundle bundle = new Bundle();
				Log.v("arraysize", String.valueOf(filteredDataList.size()));
				// The flag goes in the arguments, while the list itself is handed over through a
				// setter.
				bundle.putBoolean("filteredList", true);
				fragment.setArguments(bundle);
				((HotelListFragment) fragment)
						.setFilteredHotelDataList(filteredDataList);
				GuiUtil.attachFragmentWithoutSaving(getActivity(),
						R.id.TabsActivity_fragment, fragment);
			}
			break;
		}

	}

	private void toggleIcons(boolean isClick) {
		toggleWifi(isClick);
		toggleParking(isClick);
		toggleSpa(isClick);
		togglePool(isClick);
	}

	/**
	 * A click flips the stored flag first, and the icon is then redrawn from the flag, so icon and
	 * controller always agree after the call.
	 */
	private void toggleWifi(boolean isClick) {
		if (isClick) {
			filters.setWifi(!filters.getWifi());
		}
		if (filters.getWifi()) {
			imvWifi.setImageResource(R.drawable.filters_wifion);
		} else
			imvWifi.setImageResource(R.drawable.filters_wifioff);
	}

	private void toggleParking(boolean isClick) {
		if (isClick) {
			filters.setParking(!filters.getParking());
		}
		if (filters.getParking()) {
			imvParking.setImageResource(R.drawable.filters_parkingon);
		} else
			imvParking.setImageResource(R.drawable.filters_parkingoff);
	}

	private void toggleSpa(boolean isClick) {
		if (isClick) {
			filters.setSpa(!filters.getSpa());
		}
		if (filters.getSpa()) {
			imvSpa.setImageResource(R.drawable.filters_spaon);
		} else
			imvSpa.setImageResource(R.drawable.filters_spaoff);
	}

	private void togglePool(boolean isClick) {
		if (isClick) {
			filters.setPool(!filters.getPool());
		}
		if (filters.getPool()) {
			imvPiscina.setImageResource(R.drawable.filters_piscinaon);
		} else
			imvPiscina.setImageResource(R.drawable.filters_piscinaoff);
	}

	private ArrayList<HotelData> applyFilters() {

		return filterByDistance(hotelDataList);

	}

	private ArrayList<HotelData> filterByDistance(
			ArrayList<HotelData> filteredList) {
		// The bar's progress is the distance cap: with progress 10, a hotel whose first search
		// result has distance 12 is removed, and one at exactly 10 stays.
		int distance = seekBarKms.getProgress();

		// Removals are gathered and applied after the loop, because removing from the list inside
		// its own for-each would throw ConcurrentModificationException.
		ArrayList<HotelData> removableData = new ArrayList<HotelData>();
		for (HotelData current : filteredList) {

			// Hotels with no search data or a null first entry are kept.
			if (current.getHotelSearch() != null
					&& current.getHotelSearch().get(0) != null) {
				if (current.getHotelSearch().get(0).getDistance() > distance) {
					removableData.add(current);
				}
			}

		}

		for (HotelData hotelData : removableData) {
			filteredList.remove(hotelData);
		}

		return filterByPrice(filteredList);
	}

	private ArrayList<HotelData> filterByPrice(
			ArrayList<HotelData> filteredList) {
		ArrayList<HotelData> removableData = new ArrayList<HotelData>();

		// Empty fields fall back to 0 and 99999. With min "20" and max empty, a price of 20 stays
		// and 19.5 is removed, since both bounds are inclusive.
		float maxPrice = 99999;
		float minPrice = 0;
		if (!editMaxPrice.getText().toString().equals("")) {
			maxPrice = Float.valueOf(editMaxPrice.getText().toString());
		}
		if (!editMinPrice.getText().toString().equals("")) {
			minPrice = Float.valueOf(editMinPrice.getText().toString());
		}

		for (HotelData current : filteredList) {

			// Each hotel's price is the first pack-hour entry's mob_price string, parsed as a
			// float.
			float currentPrice = Float.valueOf(current.getHotelPackHour()
					.get(0).getMob_price());

			if (currentPrice < minPrice || currentPrice > maxPrice) {
				removableData.add(current);
			}

		}
		for (HotelData hotelData : removableData) {
			filteredList.remove(hotelData);
		}
		return filterByCategory(filteredList);
	}

	private ArrayList<HotelData> filterByCategory(
			ArrayList<HotelData> filteredList) {
		ArrayList<Integer> selectedCategories = new ArrayList<Integer>();
		ArrayList<HotelData> removableData = new ArrayList<HotelData>();
		// Each star checkbox maps to one or more category ids
		if (oneStar.isChecked()) {
			selectedCategories.add(0);
		}
		if (twoStars.isChecked()) {
			selectedCategories.add(5);
		}
		if (threeStars.isChecked()) {
			selectedCategories.add(1);
		}
		if (fourStars.isChecked()) {
			selectedCategories.add(2);
			selectedCategories.add(6);
		}
		if (fiveStars.isChecked()) {
			selectedCategories.add(3);
			selectedCategories.add(4);
		}
		// With no box checked the category filter is skipped and every hotel is kept. With only
		// four stars checked, hotels whose star id is 2 or 6 are kept.
		if (!selectedCategories.isEmpty()) {
			for (HotelData current : filteredList) {
				if (!selectedCategories.contains(current.getStar().getId()))
					removableData.add(current);
			}
		}
		for (HotelData hotelData : removableData) {
			filteredList.remove(hotelData);
		}
		return filterByService(filteredList);
	}

	private ArrayList<HotelData> filterByService(
			ArrayList<HotelData> filteredList) {
		ArrayList<Integer> selectedServices = new ArrayList<Integer>();
		ArrayList<HotelData> removableData = new ArrayList<HotelData>();

		// When several services are on, a hotel must offer every one of them to stay.
		if (filters.getWifi()) {
			selectedServices.add(1);
		}
		if (filters.getParking()) {
			selectedServices.add(3);
		}
		if (filters.getPool()) {
			selectedServices.add(8);
		}
		if (filters.getSpa()) {
			selectedServices.add(7);
		}
		if (!selectedServices.isEmpty()) {
			for (HotelData current : filteredList) {

				// Hotels with a null service list skip this check and are kept.
				if (current.getService() != null)
					for (Integer selectedServiceId : selectedServices) {

						// A hotel missing two selected services is added to removableData twice;
						// the second remove finds nothing and changes nothing.
						if (!containsSelectedService(current,
								selectedServiceId)) {
							removableData.add(current);
						}
					}

			}
		}
		for (HotelData hotelData : removableData) {
			filteredList.remove(hotelData);
		}
		return filteredList;

	}

	private boolean containsSelectedService(HotelData current,
			Integer selectedServiceId) {
		boolean containsService = false;
		// Scans the whole list even after a match and returns whether any entry's id equals the
		// selected id.
		for (Service service : current.getService()) {

			if (service.getId() == selectedServiceId) {
				containsService = true;

			}
		}
		return containsService;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Redraws the label on every change, including changes made in code, so progress 25 shows
		// "25Kms".
		TextView textKmsRange = (TextView) getActivity().findViewById(
				R.id.filters_txt_kms);
		textKmsRange.setText((progress) + "Kms");

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Star changes need no handling here, because filterByCategory reads the boxes only when the
	 * filter button is pressed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

	}

	class VisitFiltersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			FlurryController.userEnterIn("Filtros");
			return null;
		}

	}

}
