/*
 * Lists hotel search results, sorts them by category, distance or price, lets the user change the
 * search time, and opens a hotel's details on tap. onCreate reads the selected city and search
 * model from HotelDataController. onActivityCreated takes the cached hotel list, or starts
 * WSSearchTask when there is none. It shows the filtered list instead when the arguments carry a
 * "filteredList" key, then clicks the price control so the first view is sorted by price,
 * ascending. Sort handlers sort the shown list in place and hand it to the adapter, so row
 * positions match list indexes when a tapped hotel's id is copied into the search model for
 * FetchHotelDetailsTask.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.bemobile.timepicker.TimeDrumPicker;
import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.HotelListAdapter;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.velnovan.byhours.ws.WSControllerClient.API;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class HotelListFragment extends Fragment implements
	OnItemClickListener, OnClickListener, OnTimeChangedListener {

	private Activity activity;
	private ListView hotelListView;
	private Button btnCategory;
	private Button btnDistance;
	private Button btnPrice;
	private Button btnTime;
	private Button btnTab;
	/**
	 * Full result list, also cached in HotelDataController; the sort methods reorder it in place,
	 * so adapter rows and the positions used by updateSearchModel follow the current sort.
	 */
	private ArrayList<HotelData> hotelDataList;
	/**
	 * Supplied through setFilteredHotelDataList and shown only when the arguments contain
	 * "filteredList"; it is sorted in place like the full list.
	 */
	private ArrayList<HotelData> filteredHotelDataList;
	private LinearLayout categoryContainer;
	private LinearLayout priceContainer;
	private LinearLayout distanceContainer;
	private SearchModel searchModel;
	/**
	 * The time the picker dialog opens at; the dialog's OK handler compares the picked time with
	 * these to decide whether to search again, then overwrites them.
	 */
	int hour;
	int minute;

	private ProgressBar progress;
	private DisplayImageOptions options;

	public final static int ASCEDENT = 1;
	public final static int DESCEDENT = -1;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * View id of the last sort control clicked, -1 until the first sort; setSortOrder compares
	 * against it to decide whether to toggle direction.
	 */
	private int lastSortBtnId;
	/**
	 * Direction read by all three sort methods; setSortOrder sets it before each sort.
	 */
	private boolean ascendent = false;
	private AutoCompleteItem selectedCity;

	/**
	 * Time text built from the dialog drums as "H:MM"; it stays empty until the dialog first
	 * opens, and updateSearchModel copies it into the model only when it is non-empty.
	 */
	private String selectedTime = "";
	/**
	 * Shared by both network tasks so a second server-error dialog is not shown over the first;
	 * set when one is shown, cleared by its dismiss listener.
	 */
	private boolean isDialogShowing = false;
	/**
	 * Minute step that onTimeChanged snaps values to.
	 */
	private final static int TIME_PICKER_INTERVAL = 30;
	/**
	 * Chooses which list is sorted, passed to the adapter and indexed on tap; onActivityCreated
	 * sets it only for the "filteredList" argument, and a successful WSSearchTask resets it to
	 * false.
	 */
	private boolean useFilteredList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the view exists because WSSearchTask, which onActivityCreated may start,
		// uses both; the sort state is reset so the first sort click is ascending.
		selectedCity = HotelDataController.getInstance(getActivity())
			.getSelectedCity();
		searchModel = HotelDataController.getInstance(getActivity())
			.getCurrentSearchModel();
		lastSortBtnId = -1;
		ascendent = false;

		// Passes this screen's name to FlurryController each time the fragment is created.
		new VisitHotelListTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hotel_list_fragment, container,
			false);

		hotelListView = (ListView) v
			.findViewById(R.id.HotelListFragment_hotelListView);
		btnCategory = (Button) v
			.findViewById(R.id.HotelListFragment_btnCategoria);
		btnDistance = (Button) v
			.findViewById(R.id.HotelListFragment_btnDistancia);
		btnPrice = (Button) v.findViewById(R.id.HotelListFragment_btnPrecio);
		btnTime = (Button) v.findViewById(R.id.HotelListFragment_btnTime);
		categoryContainer = (LinearLayout) v
			.findViewById(R.id.HotelListFragment_categoryContainer);
		if (categoryContainer != null) {
			categoryContainer.setOnClickListener(this);
		}
		priceContainer = (LinearLayout) v
			.findViewById(R.id.HotelListFragment_priceContainer);
		// Unlike the category container, these two are used without a null check, so the layout
		// has to contain them.
		priceContainer.setOnClickListener(this);

		distanceContainer = (LinearLayout) v
			.findViewById(R.id.HotelListFragment_distanceContainer);
		distanceContainer.setOnClickListener(this);

		progress = (ProgressBar) v.findViewById(R.id.HotelListFragment_progress);

		// Starts with the list and progress bar visible and the error text hidden; the progress
		// bar is later hidden by onCreateAnimation or by WSSearchTask.
		hideEmptyListMessage(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity().findViewById(R.id.TabsActivity_tabs_layout).getVisibility() == View.GONE) {
			GuiUtil.showTabsAnimationWithoutAnimation(getActivity());
		}

		((TabsActivity) getActivity()).setFiltersVisibility(View.VISIBLE);
		activity = getActivity();
		btnTime.setOnClickListener(this);
		// For "14:30" the split gives 14 and 30; if either part is not a number, the separately
		// stored hour and minute strings are parsed instead and must be numeric.
		if (searchModel != null) {
			btnTime.setText(searchModel.getTime());

			// seteo del time picker
			String[] timePartes = (searchModel.getTime()).split(":");
			String hourString = searchModel.getHour();
			String minuteString = searchModel.getMinutes();
			try {
				hour = Integer.parseInt(timePartes[0]);
				minute = Integer.parseInt(timePartes[1]);
			} catch (NumberFormatException e) {
				hour = Integer.parseInt(hourString);
				minute = Integer.parseInt(minuteString);
			}
		}

		hotelDataList = HotelDataController.getInstance(getActivity())
			.getHotelDataArrayList();

		// With no cached results the method falls through to the empty message below; WSSearchTask
		// later hides it and creates the adapter.
		if (hotelDataList == null || hotelDataList.isEmpty()) {
			new WSSearchTask().execute();
		}

		btnDistance.setOnClickListener(this);
		btnCategory.setOnClickListener(this);
		btnPrice.setOnClickListener(this);
		hotelListView.setOnItemClickListener(this);

		// One stub image stands in while loading, for an empty URI and on failure; images are
		// cached on disk and these options go to every adapter built here.
		options = new DisplayImageOptions.Builder().showStubImage(
			R.drawable.fotocarga).showImageForEmptyUri(R.drawable.fotocarga)
			.showImageOnFail(R.drawable.fotocarga).cacheOnDisc()
			.displayer(new SimpleBitmapDisplayer()).build();
		
		
		useFilteredList = false; 
		
		// Three branches set the adapter: the filtered list when the argument key exists (empty
		// message if that list is empty), otherwise the full list. Each ends with a price click so
		// the rows come up sorted.
		if (hotelDataList != null && hotelDataList.isEmpty() == false) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("filteredList") == true) {
					useFilteredList = true; 
					
					if( filteredHotelDataList != null && filteredHotelDataList.isEmpty() == false) {
						hotelListView.setAdapter(new HotelListAdapter(getActivity(),
								R.layout.hotel_list_item, filteredHotelDataList, options,
								searchModel));
	
						hotelListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
							false, true));
	
						btnTab = btnPrice;
						// performClick runs onClick synchronously; because lastSortBtnId is still
						// -1, setSortOrder makes this an ascending price sort, and updateList
						// refreshes the adapter.
						btnPrice.performClick();	
					}
					else {
						showEmptyListMessage();
					}
					
					
				} else {
					hotelListView.setAdapter(new HotelListAdapter(getActivity(),
						R.layout.hotel_list_item, hotelDataList, options,
						searchModel));

					hotelListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						false, true));
					
					btnTab = btnPrice;
					btnPrice.performClick();
					
				}
			} else {
				hotelListView.setAdapter(new HotelListAdapter(getActivity(),
					R.layout.hotel_list_item, hotelDataList, options,
					searchModel));

				hotelListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
					false, true));

				btnTab = btnPrice;
				btnPrice.performClick();
			}

		} else {
			 showEmptyListMessage();
		}
	}

	/**
	 * Uses getView, so it only works after onCreateView has returned the view.
	 */
	private void showEmptyListMessage() {
		getView().findViewById(R.id.HotelListFragment_hotelListView).setVisibility(View.GONE);
		getView().findViewById(R.id.HotelListFragment_progress).setVisibility(View.GONE);
		getView().findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the view as a parameter because onCreateView calls it before getView can return that
	 * view.
	 */
	private void hideEmptyListMessage(View v) {
		v.findViewById(R.id.HotelListFragment_hotelListView).setVisibility(View.VISIBLE);
		v.findViewById(R.id.HotelListFragment_progress).setVisibility(View.VISIBLE);
		v.findViewById(R.id.errorMsg).setVisibility(View.GONE);
	}

	/**
	 * Ordena por distancia
	 */
	public void sortByDistance(ArrayList<HotelData> items) {
		// The key is the distance of each hotel's first search entry, so every item needs a
		// non-empty getHotelSearch list; ascending puts 0.5 before 1.2.
		if (ascendent) {
			Collections.sort(items, new Comparator<Object>() {

				@Override
				public int compare(final Object one, final Object two) {
					HotelData p1 = (HotelData) one;
					HotelData p2 = (HotelData) two;
					return Float.compare(p1.getHotelSearch().get(0)
						.getDistance(), p2.getHotelSearch().get(0)
						.getDistance());
				}
			});

		} else {
			Collections.sort(items, new Comparator<Object>() {

				@Override
				public int compare(final Object one, final Object two) {
					HotelData p1 = (HotelData) one;
					HotelData p2 = (HotelData) two;
					return Float.compare(p2.getHotelSearch().get(0)
						.getDistance(), p1.getHotelSearch().get(0)
						.getDistance());
				}
			});
		}
	}

	/**
	 * Ordena por precio
	 */
	public void sortByPrice(ArrayList<HotelData> items) {
		// The key is the mobile price string of each hotel's first hour pack, parsed as a float;
		// ascending puts "25.5" before "30".
		if (ascendent) {
			Collections.sort(items, new Comparator<Object>() {

				@Override
				public int compare(final Object one, final Object two) {
					HotelData p1 = (HotelData) one;
					HotelData p2 = (HotelData) two;
					// A hotel with a null mobile price sorts after the priced ones when ascending,
					// and before them when descending; two null prices compare equal. The price
					// strings must parse as floats, or Float.valueOf throws.
					if (p1.getHotelPackHour().get(0).getMob_price() != null
						&& p2.getHotelPackHour().get(0).getMob_price() != null) {
						return Float.compare(
							Float.valueOf(p1.getHotelPackHour().get(0)
								.getMob_price()), Float.valueOf(p2
								.getHotelPackHour().get(0).getMob_price()));
					} else {
						return Boolean.compare(p1.getHotelPackHour().get(0).getMob_price() == null,
							p2.getHotelPackHour().get(0).getMob_price() == null);
					}

				}
			});

		} else {
			Collections.sort(items, new Comparator<Object>() {

				@Override
				public int compare(final Object one, final Object two) {
					HotelData p1 = (HotelData) one;
					HotelData p2 = (HotelData) two;
					if (p1.getHotelPackHour().get(0).getMob_price() != null
						&& p2.getHotelPackHour().get(0).getMob_price() != null) {
						return Float.compare(
							Float.valueOf(p2.getHotelPackHour().get(0)
								.getMob_price()), Float.valueOf(p1
								.getHotelPackHour().get(0).getMob_price()));
					} else {
						return Boolean.compare(p2.getHotelPackHour().get(0).getMob_price() == null,
							p1.getHotelPackHour().get(0).getMob_price() == null);
					}

				}
			});
		}
	}

	public void sortByCategory(ArrayList<HotelData> items) {
		sortCategory(items);
	}

	/**
	 * Ordena por categoria
	 */
	private void sortCategory(ArrayList<HotelData> items) {
		// The key is the star list name parsed as an int, so "3" sorts before "4" when ascending;
		// a non-numeric name throws NumberFormatException during the sort.
		if (ascendent) {
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(final Object one, final Object two) {
					HotelData p1 = (HotelData) one;
					HotelData p2 = (HotelData) two;
					Integer s1 = Integer.parseInt(p1.getStar().getList_name());
					Integer s2 = Integer.parseInt(p2.getStar().getList_name());
					return s1.compareTo(s2);
				}
			});
		} else {
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(final Object one, final Object two) {
					HotelData p1 = (HotelData) one;
					HotelData p2 = (HotelData) two;
					Integer s1 = Integer.parseInt(p1.getStar().getList_name());
					Integer s2 = Integer.parseInt(p2.getStar().getList_name());
					return s2.compareTo(s1);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {

		// The search model is updated first so the hotel id and nice URL are in place before the
		// details request starts.
		updateSearchModel(position);
		
		new FetchHotelDetailsTask().execute();
	}

	/**
	 * Hides the tabs before attaching the details fragment into R.id.TabsActivity_fragment.
	 */
	private void showHotelDetailsFragment(HotelData hotelData) {
		// Called from FetchHotelDetailsTask.onPostExecute with the loaded hotel data.
		HotelDetailsFragment hotelDetailsFragment = new HotelDetailsFragment();

		hotelDetailsFragment.setHotelData(hotelData);

		GuiUtil.hideTabsAnimation(activity);

		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment,
			hotelDetailsFragment);
	}

	/**
	 * Actualiza los datos del search model con los seleccionados por el usuario
	 * en el list adapter.
	 * 
	 * @param position  posicion en la lista onclickeada
	 */
	private void updateSearchModel(int position) {
		// This local shadows the field, so the writes go to the controller's current model; when
		// that model is null nothing is recorded.
		SearchModel searchModel = HotelDataController.getInstance(
			getActivity()).getCurrentSearchModel();
		
		if (searchModel != null) {
			
			// The position indexes the same list that updateList gave the adapter, so the tapped
			// row and the list entry match after in-place sorts.
			if (useFilteredList == true) {
				searchModel.setId(filteredHotelDataList.get(position).getHotel()
						.getId());

				searchModel.setUrl_nice(filteredHotelDataList.get(position)
						.getHotel().getUrl_nice());
			}
			else {
				searchModel.setId(hotelDataList.get(position).getHotel()
						.getId());

				searchModel.setUrl_nice(hotelDataList.get(position)
						.getHotel().getUrl_nice());
			}
			
			
			// Only a time picked in the dialog is copied; an empty selectedTime leaves the model's
			// time as it was.
			if (selectedTime.equals("") == false) {
				searchModel.setTime(selectedTime);
				HotelDataController
					.getInstance(getActivity())
					.setCurrentSearchModel(searchModel);
			}
		}

	}

	/**
	 * Requests the list adapter to reload the views for each item
	 */
	private void updateList() {
		// Requires an adapter to be set; the adapter gets the same list object that the sort
		// methods reordered.
		if (useFilteredList == true) {
			((HotelListAdapter) hotelListView.getAdapter())
				.setItems(filteredHotelDataList);	
		}
		else {
			((HotelListAdapter) hotelListView.getAdapter())
				.setItems(hotelDataList);
		}

		((HotelListAdapter) hotelListView.getAdapter())
			.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Each sort case accepts the button id and the container id, but setSortOrder treats them
		// as different ids, so clicking a column's button and then its container starts that
		// column over at ascending instead of toggling.
		switch (view.getId()) {
		case R.id.HotelListFragment_btnCategoria:
		case R.id.HotelListFragment_categoryContainer: {

			// While the error text is showing, nothing is sorted or highlighted, but btnTab is
			// still updated.
			if (getView().findViewById(R.id.errorMsg).isShown() == false) {
				buttonsToGray();
				setSortOrder(view.getId());
				lastSortBtnId = view.getId();
				categoryContainer
					.setBackgroundResource(R.drawable.subotoneraon);
				btnCategory
					.setTextColor(getResources().getColor(
						android.R.color.white));

				if (useFilteredList == true) {
					sortByCategory(filteredHotelDataList);	
				}
				else {
					sortByCategory(hotelDataList);
				}
			}
			btnTab = btnCategory;
		}
			break;

		case R.id.HotelListFragment_btnDistancia:
		case R.id.HotelListFragment_distanceContainer: {

			if (getView().findViewById(R.id.errorMsg).isShown() == false) {
				buttonsToGray();
				setSortOrder(view.getId());
				lastSortBtnId = view.getId();
				distanceContainer
					.setBackgroundResource(R.drawable.subotoneraon);

				btnDistance.setTextColor(getResources().getColor(
					android.R.color.white));

				// The guard checks only the full list's first item, even when the filtered list is
				// the one sorted.
				if (hotelDataList != null && hotelDataList.isEmpty() == false) {
					if (hotelDataList.get(0).getHotelSearch() != null) {
						if (useFilteredList == true) {
							sortByDistance(filteredHotelDataList);	
						}
						else {
							sortByDistance(hotelDataList);
						}
					}
				}
			}

			btnTab = btnDistance;
		}
			break;

		case R.id.HotelListFragment_btnPrecio:
		case R.id.HotelListFragment_priceContainer: {
				
			if (getView().findViewById(R.id.errorMsg).isShown() == false) {
				buttonsToGray();
				setSortOrder(view.getId());
				lastSortBtnId = view.getId();
				priceContainer.setBackgroundResource(R.drawable.subotoneraon);
				btnPrice.setTextColor(getResources().getColor(
					android.R.color.white));

				if (useFilteredList == true) {
					sortByPrice(filteredHotelDataList);	
				}
				else {
					sortByPrice(hotelDataList);
				}
			}

			btnTab = btnPrice;

		}
			break;

		case R.id.HotelListFragment_btnTime:
			// The dialog shows without blocking, so the time stored on the next lines is the one
			// the dialog opened with; OK stores a new one.
			showTimePickerDialog();
			searchModel.setTime(selectedTime);
			HotelDataController
				.getInstance(activity)
				.getCurrentSearchModel()
				.setTime(selectedTime);
			break;

		}

		// Refreshes after every click, the time button included, unless the error text is showing.
		if (getView().findViewById(R.id.errorMsg).isShown() == false) {
			updateList();
		}

	}

	/**
	 * Example: clicking price first gives ascending, clicking price again gives descending, and
	 * then clicking distance gives ascending.
	 */
	private void setSortOrder(int currentId) {
		if (lastSortBtnId == currentId) {
			if (ascendent) {
				ascendent = false;
			} else {
				ascendent = true;
			}
		} else {
			ascendent = true;
		}

		setArrows(currentId);
	}

	private void setArrows(int currentId) {

		// Zero means the id is not a sort control, and the arrows are then left untouched.
		int idAscArrow = 0;
		int idDescArrow = 0;
		switch (currentId) {
		case R.id.HotelListFragment_btnCategoria:
		case R.id.HotelListFragment_categoryContainer:
			idAscArrow = R.id.HotelListFragment_categoryAsc;
			idDescArrow = R.id.HotelListFragment_categoryDesc;
			break;

		case R.id.HotelListFragment_btnDistancia:
		case R.id.HotelListFragment_distanceContainer:
			idAscArrow = R.id.HotelListFragment_distanceAsc;
			idDescArrow = R.id.HotelListFragment_distanceDesc;
			break;

		case R.id.HotelListFragment_btnPrecio:
		case R.id.HotelListFragment_priceContainer:
			idAscArrow = R.id.HotelListFragment_priceAsc;
			idDescArrow = R.id.HotelListFragment_priceDesc;
			break;

		}

		if (idAscArrow != 0 && idDescArrow != 0) {
			// The arrows are found through the activity, so they must be in its current view
			// hierarchy.
			if (ascendent) {
				((ImageView) getActivity().findViewById(idAscArrow))
					.setImageResource(R.drawable.flechaaribaon);
				((ImageView) getActivity().findViewById(idDescArrow))
					.setImageResource(R.drawable.flechaabajooff);
			} else {
				((ImageView) getActivity().findViewById(idAscArrow))
					.setImageResource(R.drawable.flechaaribaoff);
				((ImageView) getActivity().findViewById(idDescArrow))
					.setImageResource(R.drawable.flechaabajoon);
			}
		}
	}

	private void showTimePickerDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.timepicker_dialog);
		dialog.setTitle(R.string.timeentry);
		final TimeDrumPicker tPicker = (TimeDrumPicker) dialog.findViewById(R.id.TimePickerDialog_timePicker);

		// Under the new API the drum values come from the check-in hours; if there are no real
		// hours, 23 down to 0 are used, padded to two digits such as "09".
		if (WSControllerClient.getCurrentAPI() == API.NEW) {
			ArrayList<String> horasReales = HotelDataController.getInstance(getActivity())
				.getCheckinHours().generateRealHours();
			ArrayList<String> minutos = HotelDataController.getInstance(getActivity())
				.getCheckinHours().generateMinutes();

			String[] arrayHoras;
			String[] arrayMinutos;
			if (horasReales.size() == 0) {
				for (int i = 23; i >= 0; i--) {
					if (i < 10) {
						horasReales.add("0" + i);
					} else {
						horasReales.add("" + i);
					}
				}
				arrayHoras = new String[horasReales.size()];
			} else {
				arrayHoras = new String[horasReales.size() - 1];
			}

			arrayMinutos = new String[minutos.size() - 1];

			tPicker.setHoursArray(horasReales.toArray(arrayHoras));
			tPicker.setMinutesArray(minutos.toArray(arrayMinutos));
		}
		// init runs after the arrays are set and before the hour and minute are applied.
		tPicker.init();
		tPicker.setHour(hour);

		if (minute == 30) {
			tPicker.setMinitue(minute + 1);
		} else {
			tPicker.setMinitue(minute);
		}

		// selectedTime starts as the stored time and follows the drums, with a two-digit minute
		// and an unpadded hour, so 9 and 5 become "9:05".
		selectedTime = searchModel.getTime();
		tPicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
				int minutes) {

				String min = "" + minutes;
				if (minutes <= 9) {
					min = "0" + min;
				}

				selectedTime = hourOfDay + ":" + min;
			}
		});

		// Cancel only dismisses; selectedTime keeps the last drum value and the button text is
		// unchanged.
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_tim_can);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		Button bt_ok = (Button) dialog.findViewById(R.id.btn_tim_ok);
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text changes even when the picked time equals the stored one and no
				// search runs.
				btnTime.setText(selectedTime);
				dialog.dismiss();

				// A new search runs only when the picked time differs from the stored one. The
				// stored time has an unpadded hour and a two-digit minute, so 9 and 0 become "9:00".
				if (tPicker.getHour() != hour || tPicker.getMinitue() != minute) {
					hour = tPicker.getHour();
					minute = tPicker.getMinitue();
					searchModel.setTime(hour + ":" + String.format("%02d", minute));
					HotelDataController.getInstance(activity)
						.getCurrentSearchModel()
						.setTime(searchModel.getTime());
					// The location is copied from the controller's model before searching, because
					// a here-now search reads latitude and longitude from it.
					searchModel.setLocation(HotelDataController.getInstance(activity)
						.getCurrentSearchModel().getLocation());
					new WSSearchTask().execute();
				}

			}
		});
		dialog.show();

	}

	/**
	 * Hour 0 becomes "00" and hours 1 to 9 get a leading zero, so 9 becomes "09"; only minute 0 is
	 * padded, so (0,0) gives "00:00" and (9,30) gives "09:30". The > 0 test keeps "00" from
	 * becoming "000".
	 */
	public void setBtnTimeText(int currentHora, int currentMin) {
		String hora = String.valueOf(currentHora);
		String min = String.valueOf(currentMin);
		Log.v("min", min);
		if (min.equals("0")) {
			min = "00";
		}

		if (hora.equals("0")) {
			hora = "00";
		}

		if (Integer.valueOf(hora) < 10 && Integer.valueOf(hora) > 0) {
			hora = "0" + hora;
		}

		btnTime.setText(hora + ":" + min);
	}
	
	/**
	 * Pinta los botones de color gris
	 */
	private void buttonsToGray() {
		// Resets all three columns to the off background, default label and black text, and greys
		// every arrow; onClick then lights the clicked column.
		categoryContainer.setBackgroundResource(R.drawable.subotoneraoff);
		btnCategory.setText(getString(R.string.label_categoria));
		btnCategory.setTextColor(getResources().getColor(
			android.R.color.black));

		distanceContainer.setBackgroundResource(R.drawable.subotoneraoff);
		btnDistance.setText(getString(R.string.label_distancia));
		btnDistance
			.setTextColor(getResources().getColor(android.R.color.black));

		priceContainer.setBackgroundResource(R.drawable.subotoneraoff);
		btnPrice.setText(getString(R.string.label_precio));
		btnPrice.setTextColor(getResources().getColor(android.R.color.black));

		arrowsToGray();
	}

	/**
	 * Update up and down arrows as gray
	 */
	private void arrowsToGray() {
		((ImageView) getActivity().findViewById(R.id.HotelListFragment_categoryAsc))
			.setImageResource(R.drawable.flechaaribaoff);
		((ImageView) getActivity().findViewById(R.id.HotelListFragment_categoryDesc))
			.setImageResource(R.drawable.flechaabajooff);

		((ImageView) getActivity().findViewById(R.id.HotelListFragment_distanceAsc))
			.setImageResource(R.drawable.flechaaribaoff);
		((ImageView) getActivity().findViewById(R.id.HotelListFragment_distanceDesc))
			.setImageResource(R.drawable.flechaabajooff);

		((ImageView) getActivity().findViewById(R.id.HotelListFragment_priceAsc))
			.setImageResource(R.drawable.flechaaribaoff);
		((ImageView) getActivity().findViewById(R.id.HotelListFragment_priceDesc))
			.setImageResource(R.drawable.flechaabajooff);
	}

	public ArrayList<HotelData> getFilteredHotelDataList() {
		return filteredHotelDataList;
	}

	/**
	 * Must be called before onActivityCreated for the filtered branch to show rows; the list is
	 * kept by reference and sorted in place.
	 */
	public void setFilteredHotelDataList(
		ArrayList<HotelData> filteredHotelDataList) {
		this.filteredHotelDataList = filteredHotelDataList;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// Off-step minutes snap to the 30-minute grid: 1 becomes 30, 31 becomes 60 and wraps to 0,
		// and 29 or 59 round down to 0 or 30.
		if (minute % TIME_PICKER_INTERVAL != 0) {
			int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
			minute = minuteFloor
				+ (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
			if (minute == 60)
				minute = 0;
			view.setCurrentMinute(minute);
		}
		// Stored unpadded as strings, such as "9" and "0"; these are the fallback values
		// onActivityCreated parses.
		searchModel.setHour("" + hourOfDay);
		searchModel.setMinutes("" + minute);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1 with RESULT_OK, the "result" extra becomes the time button text; data
		// must then be non-null.
		if (requestCode == 1) {

			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("result");
				btnTime.setText(result);
			}
		}
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

		Animation anim = null;
		// With no transition resource, null is returned and the progress bar is hidden at once.
		if (nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The list is hidden while the transition plays, then shown again at the end,
					// when the progress bar is also hidden.
					hotelListView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hotelListView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			});
		} else {
			progress.setVisibility(View.GONE);
		}
		
		return anim;

	}

	/**
	 * Shows a progress dialog, loads the hotel's details for searchModel in the background, then
	 * opens the details fragment; any exception cancels the task so the shared error dialog
	 * appears instead.
	 */
	class FetchHotelDetailsTask extends AsyncTask<String, Void, Void> {

		String response;
		ProgressDialog dialog;
		HotelData hotelData;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), null,
				"cargando");
			dialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				hotelData = WSControllerClient.getHotelDetails(getActivity(),
					searchModel);
			} catch (JSONException e) {
				dialog.dismiss();
				cancel(true);
				e.printStackTrace();
			} catch (Exception e) {
				cancel(true);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new error dialog is built on each call, but it is shown only when none is showing;
			// its dismiss listener clears the flag.
			Dialog errorDialog = GuiUtil.showErrorDialog(getActivity(),
				getString(R.string.server_error), false);

			synchronized (activity) {
				if (isDialogShowing == false) {
					errorDialog.show();
					isDialogShowing = true;
				}

				errorDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isDialogShowing = false;
					}
				});
			}

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (isCancelled() == false) {
				showHotelDetailsFragment(hotelData);

				
			} else {

				Dialog errorDialog = GuiUtil.showErrorDialog(getActivity(),
					getString(R.string.server_error), false);

				synchronized (activity) {
					if (isDialogShowing == false) {
						errorDialog.show();
						isDialogShowing = true;
					}

					errorDialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;
						}
					});
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Runs the search again with the current searchModel, either near its coordinates for here-now
	 * or by destination, hour packs, date, time and city, and then shows the results.
	 */
	class WSSearchTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		/**
		 * This task has its own list, separate from the fragment field of the same name. A
		 * non-empty result goes to the adapter, HotelDataController and that field.
		 */
		ArrayList<HotelData> hotelDataList;
		String response;
		boolean isHereNow;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(activity, null,
				"cargando");
			dialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (searchModel.isHereNow()) {

					hotelDataList = WSControllerClient.searchHereNow(activity,
						searchModel.getLocation().getLatitude(), searchModel
							.getLocation().getLongitude(), null, searchModel
							.getDate(), searchModel.getTime());
				} else {
					hotelDataList = WSControllerClient.search(
						activity,
						searchModel.getDestination(),
						searchModel.getHoursPackList(),
						searchModel.getDate(),
						searchModel.getTime(),
						selectedCity);
				}

				// Reached only if the search did not throw, so the model is saved only after a
				// successful request.
				HotelDataController
					.getInstance(activity)
					.setCurrentSearchModel(searchModel);

			} catch (Exception e) {
				cancel(true);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Dialog errorDialog = GuiUtil.showErrorDialog(getActivity(),
				getString(R.string.server_error), false);

			synchronized (activity) {
				if (isDialogShowing == false) {
					errorDialog.show();
					isDialogShowing = true;
				}

				errorDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isDialogShowing = false;
					}
				});
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (isCancelled()) {

				Dialog errorDialog = GuiUtil.showErrorDialog(getActivity(),
					getString(R.string.server_error), false);

				synchronized (activity) {
					if (isDialogShowing == false) {
						errorDialog.show();
						isDialogShowing = true;
					}

					errorDialog.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;
						}
					});
				}
			}
			else {
				
				if (getArguments() != null) {
					// Clearing the arguments removes the "filteredList" key, so a later
					// onActivityCreated shows the full list.
					getArguments().clear();
				}
				
				if (hotelDataList != null && hotelDataList.isEmpty() == false) { 
					
					if (getView().findViewById(R.id.errorMsg).isShown() == true) {
						hideEmptyListMessage(getView());
						getView().findViewById(R.id.HotelListFragment_progress).setVisibility(View.GONE);	
					}
					
					HotelDataController
						.getInstance(activity)
						.setHotelDataArrayList(hotelDataList);
					// The task's list replaces the fragment's list; it is shown in the order the
					// server returned, and the sort arrows keep their previous state.
					HotelListFragment.this.hotelDataList = hotelDataList;
	
					useFilteredList = false; 
					
	
					if (hotelDataList != null && hotelDataList.isEmpty() == false) {
						// There is no adapter yet when the fragment started with an empty cache.
						if (hotelListView.getAdapter() == null) {
							hotelListView.setAdapter(new HotelListAdapter(
								getActivity(), R.layout.hotel_list_item, hotelDataList,
								options, searchModel));
	
							hotelListView.setOnScrollListener(new PauseOnScrollListener(
								imageLoader, false, true));
						} else {
							((HotelListAdapter) hotelListView.getAdapter())
								.setItems(hotelDataList);
							((HotelListAdapter) hotelListView.getAdapter())
								.notifyDataSetChanged();
						}
	
					}
					else {
						showErrorScreen();
					}
	
				} else {
					// A null or empty result shows the empty message, and the controller's cached
					// list is left unchanged.
					showEmptyListMessage();
				}
			}
			
			super.onPostExecute(result);
		}

		/**
		 * Hides the whole content container, unlike showEmptyListMessage, which hides only the
		 * list and the progress bar.
		 */
		private void showErrorScreen() {
			getView().findViewById(R.id.HotelListFragment_content).setVisibility(View.GONE);
			getView().findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
		}

	}

	class VisitHotelListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the main thread and passes the screen name and the activity to
			// FlurryController.
			FlurryController.userEnterIn("Lista hoteles",
				getActivity());
			return null;
		}

	}

}
