package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.Constants;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.Event;
import com.velnovan.byhours.model.GroupDestacados;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.PackHour;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.emma.android.eMMa;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DestacadosSearchFragment extends Fragment implements
		View.OnClickListener {

	/** Resultado de la búsqueda de hoteles, rellenado por la tarea de búsqueda. */
	public ArrayList<HotelData> hotelDataList;

	/** Activity que contiene el Fragment. */
	private Activity activity;

	/** TextView del dia del mes (De momento se usa un button, luego sea verá. */
	private Button btnCalendar;
	/** Button que muestra la hora del día seleccionada. */
	private Button btnTime;
	/** Button de búsqueda de las horas disponibles. */
	private Button btnSearch;
	/** TextView del dia de la semana. */
	private TextView weekday;
	/** TextView que muestra el mes actual. */
	private TextView mes;
	/** Ciudad seleccionada para el evento. */
	private TextView eventCityView;
	/** Localidad seleccionada para el evento. */
	private TextView eventLocationView;
	/** Lista de ciudades y localidades de los eventos. */
	public HashMap<String, ArrayList<Event>> eventHash;

	/** Imagebuton de 3 horas. */
	private ImageView ib_3;
	/** Variable de estado que indica si se quiere hacer la búsqueda de 3 horas. */
	private boolean searchFor3Hours = false;

	/** Imagebuton de 6 horas. */
	private ImageView ib_6;
	/** Variable de estado que indica si se quiere hacer búsqueda de 6 horas. */
	private boolean searchFor6Hours;

	/** Imagebuton de 12 horas. */
	private ImageView ib_12;
	/** Variable de estado que indica si se quiere hacer búsqueda de 12 horas. */
	private boolean searchFor12Hours;

	/** Imagebuton de 24 horas. */
	private ImageView ib_24;
	/** Variable de estado que indica si se quiere hacer búsqueda de 24 horas. */
	private boolean searchFor24Hours;

	/** Imagebuton de 36 horas. */
	private ImageView ib_36;
	/** Variable de estado que indica si se quiere hacer búsqueda de 36 horas. */
	private boolean searchFor36Hours;

	/** Imagebuton de 48 horas. */
	private ImageView ib_48;
	/** Variable de estado que indica si se quiere hacer búsqueda de 48 horas. */
	private boolean searchFor48Hours;

	/** Hora actual. */
	private String hora;
	/** Minutos actuales. */
	private String min;
	/** Día actual. */
	private int monthday = -1;
	/** Mes actual. */
	private int month;
	/** Día de la semana (1 = domingo). */
	private int week;
	/** Año de actual, se usa con el mes y el dia por ToString para el request. */
	private int year;
	/** Fecha seleccionada (año-mes-día) que se envía en el request. */
	private String selectedDate;
	/** Indica si el boton tiempo fue seleccionado. */
	public boolean modifytime = false;
	/** Indica si el boton fecha fue seleccionado. */
	public boolean modifydate = false;
	/** Usado para dar el valor del nombre del día de la semana. */
	private String sem;
	/** Usado para dar el valor del nombre del mes. */
	private String ms;
	/**
	 * Formateador para obtener la fecha en el formato deseado del calendario.
	 */
	private SimpleDateFormat formatter;
	/** Dialogo del calendario. */
	private CaldroidFragment dialogCaldroidFragment;

	/** Indica si el dialog del calendario (date) se está mostrando. */
	private boolean isShowingCalendarDialog;


	/** Indice del evento seleccionado dentro de HashMap<String,Event> */
	private Integer selectedEventIndex = -1;

	// Variables para las listas
	protected CharSequence selectedCity;
	protected CharSequence selectedLocation;
	private boolean isDialogShowing = false;

	/** Integers que indican las horas activas. */
	private ArrayList<Integer> searchableTimes;

	private GroupDestacados selectedGroup;
	
	private boolean isFirstItem;

	/** Última búsqueda lanzada, cuyo diálogo de progreso se cierra con la vista. */
	private DestacadosSearchTask searchTask;

	// Métodos

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Establecemos que al entrar a una nueva posición los botones de busqueda
		// de las horas están todos a false.
		this.searchFor3Hours = false;
		this.searchFor6Hours = false;
		this.searchFor12Hours = false;
		this.searchFor24Hours = false;
		this.searchFor36Hours = false;
		this.searchFor48Hours = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.destacados_search_fragment,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The group must be read before initComponents, because initLists and createEventsHash
		// dereference it.
		this.selectedGroup = HotelDataController.getInstance(this.getActivity())
				.getCurrentDestacadosGroup();

		this.activity = this.getActivity();

		// Views must be bound before the date, time and pack setters write to them.
		// restoreSelectedData runs last so it overrides the default enabled states.
		initComponents();
		setActualDate();
		setActualTime();
		checkHoursPackList();
		setTitleImage();
		setAvailablePackHours();

		restoreSelectedData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The progress dialog belongs to the activity of this view, so it is closed before that
		// activity goes. The search runs on: attachFragment retains this fragment, so onPostExecute
		// uses the activity it is attached to by then.
		if (searchTask != null && searchTask.dialog != null && searchTask.dialog.isShowing()) {
			searchTask.dialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * En caso de recrear el fragment, se restauran los datos seleccionados.
	 */
	private void restoreSelectedData() {
		
		// The selection is restored only if a city was chosen earlier, or initLists took the only
		// event as chosen. eventHash is always rebuilt by initComponents before this runs, so that
		// check always passes here.
		if (null != this.eventHash && null != this.selectedCity
				&& !"".equals(this.selectedCity)) {
			eventCityView.setText(this.selectedCity);

			// Carga el location si el evento lo necesita
			if (eventLocationView.isShown()) {
				if (selectedEventIndex != -1) {
					if (eventHash.containsKey(this.selectedCity)) {
						eventLocationView.setText(eventHash
								.get(this.selectedCity).get(selectedEventIndex)
								.getName());
						eventLocationView.setEnabled(true);
						eventLocationView
								.setTextColor(this.getResources().getColor(
										R.color.dark_blue_label));
						eventLocationView.setOnClickListener(this);
						btnSearch.setEnabled(true);
						btnSearch.setOnClickListener(this);
					}// end if
				}

			} else {
				// Debemos habilitar el botón que permite realizar la búsqueda en el
				// servidor.
				btnSearch.setEnabled(true);
				btnSearch.setOnClickListener(this);
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the time text is saved here. The other fields survive only while this fragment
		// instance survives.
		outState.putString("time", btnTime.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Usado para guardar los datos del packTimeList seleccionado y cuando
	 * retornemos desde las imagenes no aparezcan todos seleccionados.
	 */
	private void setSelectedPackHours() {
		// Pack id 1 is the 3-hour pack, 2 is 6 hours and 3 is 12 hours. The same mapping is used
		// in onClick and enablePackHour.
		if (searchableTimes != null) {
			for (Integer hoursPack : searchableTimes) {
				switch (hoursPack) {
				case Constants.THREE_HOURS_PACK:
					this.searchFor3Hours = true;
					ib_3.setImageResource(R.drawable.threehon);
					break;
				case Constants.SIX_HOURS_PACK:
					this.searchFor6Hours = true;
					ib_6.setImageResource(R.drawable.sixhon);
					break;
				case Constants.TWELVE_HOURS_PACK:
					this.searchFor12Hours = true;
					ib_12.setImageResource(R.drawable.twelvehon);
					break;
				}
			}
		}
	}

	private void initComponents() {
		btnCalendar = (Button) getView().findViewById(
				R.id.DestacadosSearchFragment_imb_calendar);
		btnTime = (Button) getView().findViewById(
				R.id.DestacadosSearchFragment_btnTime);
		btnSearch = (Button) getView().findViewById(
				R.id.DestacadosSearchFragment_btn_search);
		weekday = (TextView) getView()
				.findViewById(R.id.DestacadosSearchFragment_weekday);
		mes = (TextView) getView()
				.findViewById(R.id.DestacadosSearchFragment_month);
		// Apartado Ciudad y Localidad
		eventCityView = (TextView) getView().findViewById(
				R.id.DestacadosSearchFragment_eventCityView);
		eventLocationView = (TextView) getView().findViewById(
				R.id.DestacadosSearchFragment_eventLocationView);
		initLists();
		ib_3 = (ImageView) getView().findViewById(
				R.id.DestacadosSearchFragment_imv_three);
		ib_6 = (ImageView) getView().findViewById(
				R.id.DestacadosSearchFragment_imv_six);
		ib_12 = (ImageView) getView().findViewById(
				R.id.DestacadosSearchFragment_imv_twelve);

		btnTime.setOnClickListener(this);

		// Al inicio debe estar desactivado, mientras no se elija ciudad.
		btnSearch.setEnabled(false);

		// Button que dispara el dialogo del calendario
		btnCalendar.setOnClickListener(this);

		// Carga el listener del botón de la ciudad
		eventCityView.setOnClickListener(this);

		createEventsHash();
	}

	/**
	 * Crea el Hash que contiene la lista de ciudades y cada ciudad con su
	 * lista de eventos A este se accede para rellenar los TextView de
	 * ciudad/lista de eventos.
	 */
	private void createEventsHash() {

		this.eventHash = new HashMap<String, ArrayList<Event>>();
		
		// Events are grouped by city in the order they arrive. Each city's list index is the index
		// later used by selectedEventIndex.
		for (Event event : this.selectedGroup.getEvents()) {
			
			if (this.eventHash.containsKey(event.getCity())) {
				// Add new Event to the list of events for the city
				ArrayList<Event> cityEvents = this.eventHash.get(event
						.getCity());
				cityEvents.add(event);
			} else {
				// Create new Hash entry for the city and append the event to the
				// list
				ArrayList<Event> cityEvents = new ArrayList<Event>();
				cityEvents.add(event);
				this.eventHash.put(event.getCity(), cityEvents);
			}
		}

	}

	/**
	 * Método para inicializar las listas de Ciudad y localidad. Si solo hay un
	 * Evento se desactiva la ciudad, y si el campo "label" es != 0 se muestra
	 * la localidad desactivada con el label como hint.
	 */
	private void initLists() {

		this.eventCityView.setText(this.getString(R.string.ciudad));

		// With a single event there is nothing to choose, so the city view is shown greyed out and
		// not clickable, and that event is taken as chosen: restoreSelectedData then shows it and
		// enables the search.
		if (this.selectedGroup.getEvents().size() == 1) {
			disableTextView(this.eventCityView);
			this.selectedCity = this.selectedGroup.getEvents().get(0).getCity();
			this.selectedEventIndex = 0;
		}
		
		if (this.selectedGroup.getShow_label() == 0) {

			/*
			 * Si el "label" es 0 podemos ocultar ese TextView y no realizar la
			 * acción de crear la lista.
			 */
			this.eventLocationView.setVisibility(View.GONE);

		} else {

			disableTextView(this.eventLocationView);
			String label = this.selectedGroup.getLabel();
			// getLabel must not be null when show_label is not 0, or toLowerCase throws.
			this.eventLocationView.setText(label.toLowerCase());

		}

	}

	/**
	 * Método que pone el campo que le pasan como TextView como visible,
	 * desactivado y con no puede recibir eventos. El color está preestablecido
	 * al gris.
	 * 
	 * @param tv
	 */
	private void disableTextView(TextView tv) {
		tv.setVisibility(View.VISIBLE);
		tv.setEnabled(false);
		tv.setTextColor(this.getResources().getColor(R.color.disabled_dark_blue_label));
	}

	/**
	 * Muestra el Calendario para poder elegir la fecha necesaria. Sigue un este
	 * estilo para este calendario y así no hay que programar el resto de
	 * elementos visuales.
	 */
	private void showCalendarDialog() {

		this.formatter = new SimpleDateFormat("MM-dd-yyyy");

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				// The dialog is dismissed only when a date is picked. isDialogShowing, which
				// onClick set, is not cleared here.
				isShowingCalendarDialog = false;
				dialogCaldroidFragment.dismiss();
				setBtnCalendarText(date);

			}

			@Override
			public void onChangeMonth(int month, int year) {
			}

		};

		/**
		 * Datos necesarios para mostrarlo por primera vez. Hay que hacer un new
		 * para que cree las vistas primero.
		 */
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle",
				this.getString(R.string.calendar_title));
		/* Constructor del CalendarView. */
		String dialogTag = "CALDROID_DIALOG_FRAGMENT";
		this.dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.setCaldroidListener(listener);
		dialogCaldroidFragment.show(this.getActivity()
				.getSupportFragmentManager(), dialogTag);

	}

	/**
	 * Dentro de esta coge el numero de dia del mes, mes, día de la semana y año
	 * para formatearlo y popular el TextView.
	 */
	protected void setBtnCalendarText(Date date) {

		Calendar cal = Calendar.getInstance();
		// Obtenemos la fecha seleccionada por el usuario en el calendario
		// destacados
		cal.setTimeInMillis(date.getTime());
		week = cal.get(Calendar.DAY_OF_WEEK);
		// MM + 1 to get true month
		// Rellenar números
		this.setMonth(cal.get(Calendar.MONTH));
		this.setMonthday(cal.get(Calendar.DAY_OF_MONTH));
		this.setWeek(cal.get(Calendar.DAY_OF_WEEK));
		this.setYear(cal.get(Calendar.YEAR));	
		this.setModifydate(true);
		// The day is shown with two digits, so 7 becomes "07".
		if (monthday < 10) {
			this.btnCalendar.setText("0" + monthday);
		} else {
			this.btnCalendar.setText(monthday + "");
		}
		this.setSem(this.week);
		this.setMes(this.month);
		// segun el número del día de la semana: 1= DOM, 2=LUN...
		this.weekday.setText(sem + "");
		this.mes.setText(ms + "");
		this.weekday.setText(sem + "");
		this.mes.setText(ms + "");
		// This uses the same unpadded year-month-day format as setActualDate, for example
		// "2024-12-9".
		selectedDate = year + "-" + (month + 1) + "-" + monthday;
	}

	/**
	 * Marca como seleccionados los packs de horas guardados en la lista de
	 * búsqueda.
	 */
	private void checkHoursPackList() {
		if (searchableTimes != null) {
			for (Integer hoursPack : searchableTimes) {
				switch (hoursPack) {
				case Constants.THREE_HOURS_PACK:
					ib_3.setImageResource(R.drawable.threehon);
					break;
				case Constants.SIX_HOURS_PACK:
					ib_6.setImageResource(R.drawable.sixhon);
					break;
				case Constants.TWELVE_HOURS_PACK:
					ib_12.setImageResource(R.drawable.twelvehon);
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.DestacadosSearchFragment_eventCityView:
			this.showEventCityListAlert();
			break;

		case R.id.DestacadosSearchFragment_eventLocationView:
			this.showLocationAlertList();
			break;

		/* Búsqueda de la horas. */
		case R.id.DestacadosSearchFragment_imv_three:
			if (!this.searchFor3Hours) {
				ib_3.setImageResource(R.drawable.threehon);
				this.searchFor3Hours = true;
				addToSearchableTimes(Constants.THREE_HOURS_PACK);
			} else {
				ib_3.setImageResource(R.drawable.threeh);
				this.searchFor3Hours = false;
				removeFromSearchableTimes(Constants.THREE_HOURS_PACK);
			}
			break;
		case R.id.DestacadosSearchFragment_imv_six:
			if (!this.searchFor6Hours) {
				ib_6.setImageResource(R.drawable.sixhon);
				this.searchFor6Hours = true;
				addToSearchableTimes(Constants.SIX_HOURS_PACK);
			} else {
				ib_6.setImageResource(R.drawable.sixh);
				this.searchFor6Hours = false;
				removeFromSearchableTimes(Constants.SIX_HOURS_PACK);
			}
			break;
		case R.id.DestacadosSearchFragment_imv_twelve:
			if (!this.searchFor12Hours) {
				ib_12.setImageResource(R.drawable.twelvehon);
				this.searchFor12Hours = true;
				addToSearchableTimes(Constants.TWELVE_HOURS_PACK);
			} else {
				ib_12.setImageResource(R.drawable.twelveh);
				this.searchFor12Hours = false;
				removeFromSearchableTimes(Constants.TWELVE_HOURS_PACK);
			}
			break;
			
		case R.id.DestacadosSearchFragment_imb_calendar:

			// isDialogShowing acts as a guard so a double tap does not open two calendar dialogs.
			synchronized (this) {
				if (!isDialogShowing) {
					isDialogShowing = true;
					this.showCalendarDialog();
				}
			}

			break;

		case R.id.DestacadosSearchFragment_btnTime:

			GuiUtil.showTimePicker(this.activity);
			break;

		case R.id.DestacadosSearchFragment_btn_search:

			searchTask = new DestacadosSearchTask();
			searchTask.execute();

			break;

		default:
			break;
		}
	}

	
	private void showLocationAlertList() {
		
		// The key is the city text itself. This only matches when the view shows a city taken from
		// eventHash, so it relies on enableLocationView being reached only after a city is picked.
		ArrayList<Event> events = this.eventHash.get(this.eventCityView.getText());
		
		CharSequence[] locations = new CharSequence[events.size()];
		
		for (int i = 0; i < events.size(); i++) {
			locations[i] = events.get(i).getName();
		}
		
		showLocationsAlertList(locations);
		
	}
	
	private void showLocationsAlertList(final CharSequence[] locations) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		
		builder.setTitle(this.selectedGroup.getLabel());
		builder.setItems(locations, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				eventLocationView.setText(locations[item]);
				selectedLocation = locations[item];
				selectedEventIndex = item;
				btnSearch.setEnabled(true);
				btnSearch.setOnClickListener(DestacadosSearchFragment.this);
				
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
		
	}

	private void showEventCityListAlert() {
		
		CharSequence[] cities = new CharSequence[eventHash.keySet().size()];
		
		int count = 0;
		
		for (String city : eventHash.keySet()) {
			cities[count] = city;
			count++;
		}
		
		this.showCitiesAlertList(cities);
		
	}

	public void showCitiesAlertList(final CharSequence[] items) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(this.getString(R.string.ciudad));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				eventCityView.setText(items[item]);
				selectedCity = items[item];
				// A new city clears the chosen event. When show_label is 1, the location dialog
				// sets it to the chosen location index.
				selectedEventIndex = -1;
				
				// If show_label is 1, a location is also required. Search stays disabled until one
				// is picked in showLocationsAlertList.
				if (DestacadosSearchFragment.this.selectedGroup.getShow_label() == 1) {
					enableLocationView();
				} else {
					btnSearch.setEnabled(true);
					btnSearch.setOnClickListener(DestacadosSearchFragment.this);
				}
				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Método para habilitar la eleccion en la lista de ubicaciones. Se invoca
	 * al hacer OnItemClick en la lista de ciudades! Solo debe llamarse si el
	 * campo "label" del grupo que estamos tratando es != 0.
	 */
	protected void enableLocationView() {

		// Si hay label, se habilita el evento de la lista de "localidad"
		eventLocationView.setText(this.selectedGroup.getLabel().toLowerCase());
		// Search is locked again here so that changing the city forces a new location choice.
		btnSearch.setEnabled(false);
		btnSearch.setOnClickListener(null);
		eventLocationView.setEnabled(true);
		eventLocationView.setTextColor(this.getResources().getColor(
				R.color.dark_blue_label));
		eventLocationView.setOnClickListener(this);
	}

	public boolean isDestinationFieldEmpty() {
		boolean result = false;
		if (eventCityView.getText().toString().equals("")) {
			Toast.makeText(activity, R.string.msg_empty_destionation_field,
					Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Add hoursPack number to the Searchable Times, if it was not in the list.
	 * 
	 * @param hoursPack
	 *          Id of Hours Pack to add.
	 */
	private void addToSearchableTimes(Integer hoursPack) {
		if (searchableTimes == null) {
			searchableTimes = new ArrayList<Integer>();
		}
		// This check keeps the list free of duplicates, so one remove call undoes one add.
		if (!searchableTimes.contains(hoursPack)) {
			searchableTimes.add(hoursPack);
		}
	}

	/**
	 * Remove the hoursPack number from the Searchable Times List.
	 * 
	 * @param hoursPack
	 *          Id of Hours Pack to remove.
	 */
	private void removeFromSearchableTimes(Integer hoursPack) {
		if (searchableTimes != null && !searchableTimes.isEmpty()) {
			// remove(Object) is called here because hoursPack is an Integer. An int would be taken
			// as an index and could remove the wrong element or throw.
			searchableTimes.remove(hoursPack);
		}
	}

	/**
	 * Simplemente prepara el SearchModel para enviarlo.
	 * 
	 * @return SearchModel with all Search Parameters.
	 */
	private SearchModel prepareSearchModel() {

		String cityAddress = eventCityView.getText().toString();
		String hour = btnTime.getText().toString();
		String dayInMonth = btnCalendar.getText().toString();
		String dayInWeek = weekday.getText().toString();
		String month = mes.getText().toString();
		ArrayList<Integer> hoursPackList = this.getSearchableTimes();

		return new SearchModel(cityAddress, hour, selectedDate, dayInMonth, dayInWeek,
				month, hoursPackList);
	}

	public ArrayList<Integer> getSearchableTimes() {

		// When no pack is selected, the search asks for every pack of the group. The ids are
		// written into the field, so they stay in the list for later calls too.
		if (searchableTimes == null || searchableTimes.isEmpty()) {

			if (searchableTimes == null) {
				searchableTimes = new ArrayList<Integer>();
			}

			// When any hours Pack was selected, we add all hours packs to
			// searchable list
			for (PackHour hoursPack : selectedGroup.getPackHours()) {
				searchableTimes.add(hoursPack.getId());
			}

		}
		return searchableTimes;
	}

	public void setSearchableTimes(ArrayList<Integer> searchableTimes) {
		this.searchableTimes = searchableTimes;
	}

	public int getMonthday() {
		return monthday;
	}

	public void setMonthday(int monthday) {
		this.monthday = monthday;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public boolean isModifydate() {
		return modifydate;
	}

	/**
	 * Track City event to eMMa Tracking.
	 * 
	 * @param city
	 *          String with city value.
	 */
	public void trackCityToeMMa(String city) {

		Map<String, String> extras = new HashMap<String, String>();

		extras.put("Ciudad buscada", city);
		eMMa.trackExtraUserInfo(this.getActivity(), extras);

	}

	public void setModifydate(boolean modifydate) {
		this.modifydate = modifydate;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setActualTime() {
		// modifytime is true after the first run. When the view is recreated, the saved hora and
		// min are shown again instead of the current time.
		if (modifytime == false) {
			Time horaActual = new Time(Time.getCurrentTimezone());
			horaActual.setToNow();

			/* Para ajustar la hora. */
			if (horaActual.minute <= 15) {
				horaActual.minute = 0;
			} else if (horaActual.minute > 15 && horaActual.minute <= 45) {
				horaActual.minute = 30;
			} else if (horaActual.minute > 45) {
				horaActual.minute = 0;
				horaActual.hour++;
				if (horaActual.hour == 24) {
					horaActual.hour = 0;
				}
			}
			this.hora = String.valueOf(horaActual.hour);
			this.min = String.valueOf(horaActual.minute);
			// This pads only "0". The rounding above leaves just 0 or 30, so min is always two
			// digits.
			if (min.equals("0")) {
				min = "00";
			}
			// %k gives the hour without a leading zero, for example " 9:00".
			btnTime.setText(horaActual.format("%k:%M"));
			modifytime = true;
		} else {
			btnTime.setText(hora + ":" + min);
		}
	}

	public void setSem(int dia) {
		if (Locale.getDefault().getLanguage().equals("es")
				|| Locale.getDefault().getLanguage().equals("ca")) {
			if (dia == Calendar.MONDAY) {
				sem = "LUN";
			} else if (dia == Calendar.TUESDAY) {
				sem = "MAR";
			} else if (dia == Calendar.WEDNESDAY) {
				sem = "MIE";
			} else if (dia == Calendar.THURSDAY) {
				sem = "JUE";
			} else if (dia == Calendar.FRIDAY) {
				sem = "VIE";
			} else if (dia == Calendar.SATURDAY) {
				sem = "SAB";
			} else if (dia == Calendar.SUNDAY) {
				sem = "DOM";
			}
		} else {
			if (dia == Calendar.MONDAY) {
				sem = "MON";
			} else if (dia == Calendar.TUESDAY) {
				sem = "TUE";
			} else if (dia == Calendar.WEDNESDAY) {
				sem = "WED";
			} else if (dia == Calendar.THURSDAY) {
				sem = "THU";
			} else if (dia == Calendar.FRIDAY) {
				sem = "FRI";
			} else if (dia == Calendar.SATURDAY) {
				sem = "SAT";
			} else if (dia == Calendar.SUNDAY) {
				sem = "SUN";
			}
		}
	}

	public void setMes(int month) {
		if (Locale.getDefault().getLanguage().equals("es")
				|| Locale.getDefault().getLanguage().equals("ca")) {
			if (month == Calendar.JANUARY) {
				ms = "ENE";
			} else if (month == Calendar.FEBRUARY) {
				ms = "FEB";
			} else if (month == Calendar.MARCH) {
				ms = "MAR";
			} else if (month == Calendar.APRIL) {
				ms = "ABR";
			} else if (month == Calendar.MAY) {
				ms = "MAY";
			} else if (month == Calendar.JUNE) {
				ms = "JUN";
			} else if (month == Calendar.JULY) {
				ms = "JUL";
			} else if (month == Calendar.AUGUST) {
				ms = "AGO";
			} else if (month == Calendar.SEPTEMBER) {
				ms = "SEP";
			} else if (month == Calendar.OCTOBER) {
				ms = "OCT";
			} else if (month == Calendar.NOVEMBER) {
				ms = "NOV";
			} else if (month == Calendar.DECEMBER) {
				ms = "DIC";
			}
		} else {
			if (month == Calendar.JANUARY) {
				ms = "JAN";
			} else if (month == Calendar.FEBRUARY) {
				ms = "FEB";
			} else if (month == Calendar.MARCH) {
				ms = "MAR";
			} else if (month == Calendar.APRIL) {
				ms = "APR";
			} else if (month == Calendar.MAY) {
				ms = "MAY";
			} else if (month == Calendar.JUNE) {
				ms = "JUN";
			} else if (month == Calendar.JULY) {
				ms = "JUL";
			} else if (month == Calendar.AUGUST) {
				ms = "AUG";
			} else if (month == Calendar.SEPTEMBER) {
				ms = "SEP";
			} else if (month == Calendar.OCTOBER) {
				ms = "OCT";
			} else if (month == Calendar.NOVEMBER) {
				ms = "NOV";
			} else if (month == Calendar.DECEMBER) {
				ms = "DEC";
			}
		}
	}

	/**
	 * Método que coge los datos actuales y los coloca en el correspondiente
	 * Width
	 */
	public void setActualDate() {
		if (modifydate == false) {
			// get time
			Time t = new Time(Time.getCurrentTimezone());
			t.setToNow();
			monthday = t.monthDay;
			month = t.month; // +1
			// Time.weekDay counts from 0 for Sunday, and Calendar.DAY_OF_WEEK counts from 1.
			// Adding 1 lets setSem use the same 1 = Sunday scale for both.
			week = t.weekDay + 1; // segun el número del día de la semana: 1= SUN,
															// 2=MON...
			if (monthday < 10) {
				btnCalendar.setText("0" + monthday);
			} else {
				btnCalendar.setText(monthday + "");
			}

			this.setSem(week);
			this.setMes(month);
			weekday.setText(sem + "");
			mes.setText(ms + "");
			modifydate = true;
			year = t.year;

		} else {
			if (monthday < 10) {
				btnCalendar.setText("0" + monthday);
			} else {
				btnCalendar.setText(monthday + "");
			}

			this.setSem(week);
			this.setMes(month);
			weekday.setText(sem + "");
			mes.setText(ms + "");
			weekday.setText(sem + "");
			mes.setText(ms + "");
		}
		// Para rellenar el selected Time
		selectedDate = year + "-" + (month + 1) + "-" + monthday;
	}

	/**
	 * Método que pone en el título el nombre del grupo de destacados.
	 */
	public void setTitleImage() {
		TextView t = (TextView) getView().findViewById(R.id.DestacadosSearchFragment_title);
		t.setText(selectedGroup.getApp_destacats_name());
	}

	public void setBtnTimeText(String horaText) {
		this.btnTime.setText(horaText);

		String[] split = horaText.split(":");
		if (null != split && split.length == 2) {
			this.hora = split[0];
			this.min = split[1];
		}

	}

	/**
	 * Add the Available Hours Pack Timers to the expendeble list, selection or
	 * not.
	 */
	private void setAvailablePackHours() {

		// isFirstItem is true only when no pack was chosen before. In that case the first enabled
		// pack is auto-selected, and a restored selection is never overwritten.
		if (searchableTimes == null || searchableTimes.isEmpty()) {
			isFirstItem = true;
		} else {
			isFirstItem = false;
		}

		final ArrayList<PackHour> packHoursArray = selectedGroup.getPackHours();

		disableAllPackHours();

		if (packHoursArray != null) {

			for (int hourPackIndex = 0; hourPackIndex < packHoursArray.size(); hourPackIndex++) {

				// A null entry in the server list stops the loop and shows the error dialog. Packs
				// enabled before the null stay enabled, and setSelectedPackHours is not reached.
				if (packHoursArray.get(hourPackIndex) == null) {

					Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity, this.getString(R.string.server_error), true);
					
					// This lock and isDialogShowing keep the calendar and error dialogs from
					// stacking. The flag is cleared only by the dismiss listener or by
					// setDialogShowing.
					synchronized (activity) {
						if (!isDialogShowing) {
							dialog.show();
							isDialogShowing = true;
						}
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								isDialogShowing = false;
							}
						});
					}
					return;
				}
				this.enablePackHour(packHoursArray.get(hourPackIndex).getId(), isFirstItem);
				
				if (isFirstItem) {
					isFirstItem = false;
				}
				

			}
			
			// Si el grupo no tiene PackHours, se habilitan todos
			if (packHoursArray != null && packHoursArray.isEmpty()) {
				this.enableAllPackHours(isFirstItem);
			}

			// This runs after enabling because enablePackHour resets the images. The saved
			// selection is then re-applied on top, so returning to the screen keeps the user's
			// packs instead of the defaults.
			setSelectedPackHours();
		}

	}

	/**
	 * Enable all HoursPack in the search.
	 * 
	 */
	private void enableAllPackHours(boolean firstItem) {

		// Only the first call can auto-select. Ids 4 to 6 reach the default branch and have no
		// effect.
		this.enablePackHour(Constants.THREE_HOURS_PACK, firstItem);
		this.enablePackHour(Constants.SIX_HOURS_PACK, false);
		this.enablePackHour(Constants.TWELVE_HOURS_PACK, false);
		this.enablePackHour(Constants.TWENTY_FOUR_HOURS_PACK, false);
		this.enablePackHour(Constants.THIRTY_SIX_HOURS_PACK, false);
		this.enablePackHour(Constants.FOURTY_EIGHT_HOURS_PACK, false);

	}

	private void enablePackHour(int packHourId, boolean isFirstItem) {

		ImageView imgView = null;
		// activar la imagen correspondiente
		switch (packHourId) {

		case Constants.THREE_HOURS_PACK:
			imgView = this.ib_3;
			this.ib_3.setOnClickListener(this);
			GuiUtil.enableImageButton(this.getActivity(), this.ib_3,
					R.drawable.threeh);
			break;

		case Constants.SIX_HOURS_PACK:
			imgView = this.ib_6;
			this.ib_6.setOnClickListener(this);
			GuiUtil.enableImageButton(this.getActivity(), this.ib_6,
					R.drawable.sixh);
			break;

		case Constants.TWELVE_HOURS_PACK:
			imgView = this.ib_12;
			this.ib_12.setOnClickListener(this);
			GuiUtil.enableImageButton(this.getActivity(), this.ib_12,
					R.drawable.twelveh);
			break;

		default:
			break;

		}
		
		if (null != imgView) {
			if (isFirstItem) {
				// Clicking the view runs the same toggle as a user tap, so the first available
				// pack starts selected and its id is added to searchableTimes. Only ids 1, 2 and 3
				// map to a view; any other id leaves imgView null and nothing is clicked.
				imgView.performClick();
			}
		}
				
	}

	public void disableAllPackHours() {
		// Desactivar todas las imagenes
		GuiUtil.disableImageButton(this.activity, this.ib_3, R.drawable.threeh);
		GuiUtil.disableImageButton(this.activity, this.ib_6, R.drawable.sixh);
		GuiUtil.disableImageButton(this.activity, this.ib_12, R.drawable.twelveh);
	}

	public CaldroidFragment getDialogCaldroidFragment() {
		return dialogCaldroidFragment;
	}

	public void setDialogCaldroidFragment(CaldroidFragment dialogCaldroidFragment) {
		this.dialogCaldroidFragment = dialogCaldroidFragment;
	}

	public boolean isDialogShowing() {
		return isDialogShowing;
	}

	public void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}

	/**
	 * Tarea Asincrona de notifica que se está realizando una búqueda al
	 * servidor.
	 */
	class DestacadosSearchTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		/** Modelo de datos utilizados para buscar hoteles disponibles. */
		SearchModel searchModel;

		@Override
		protected void onPreExecute() {
			// Data to be sent
			this.searchModel = prepareSearchModel(); // Collecting data
			// from the search
			// form
			this.searchModel.setHour(hora);
			this.searchModel.setMinutes(min);
			this.searchModel.setHereNow(false);

			// eMMa Tracking
			trackCityToeMMa(eventCityView.getText().toString());

			// The progress dialog is shown first, and then its layout is replaced with the custom
			// progress view.
			dialog = ProgressDialog.show(activity, null, "cargando");
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.setContentView(R.layout.kanguru_progress);
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				Event event;
				// With show_label 1 the chosen event is used. Otherwise the first event of the
				// city is searched. The city text must be a key of eventHash, or get returns null
				// and the search fails.
				if (selectedGroup.getShow_label() == 1) {
					event = eventHash.get(eventCityView.getText()).get(
							selectedEventIndex);
				} else {
					event = eventHash.get(eventCityView.getText().toString()).get(0);
				}

				hotelDataList = WSControllerClient.searchDestacados(activity, event,
						selectedDate, this.searchModel);

			} catch (Exception e) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				cancel(true);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			/* Mensaje de Crash de la App. */
			Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity,
					getString(R.string.server_error), false);

			synchronized (activity) {
				if (!isDialogShowing) {
					dialog.show();
					isDialogShowing = true;
				}

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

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
			if (this.dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// After a cancel, onCancelled runs instead of onPostExecute. This branch is reached
			// only if the task is cancelled after doInBackground finished.
			if (this.isCancelled()) {
				/* Mensaje de Crash de la App. */
				Dialog dialog = GuiUtil.showErrorDialog((FragmentActivity) activity,
						getString(R.string.server_error), false);

				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							isDialogShowing = false;
						}
					});
				}

			} else {
				// Una vez la búsqueda ha terminado guardamos el modelo de la búsqueda
				// y los resultados obtenidos para la búsqueda, estos valores
				// quedarán almacenados en el HotelDataController.
				HotelDataController.getInstance(activity).setCurrentSearchModel(
						searchModel);
				HotelDataController.getInstance(activity).setHotelDataArrayList(
						hotelDataList);
				// Tras realizar la búsqueda, se muestra el listado de hoteles
				// resultante.
				GuiUtil.attachFragment((FragmentActivity) activity,
						R.id.TabsActivity_fragment, new HotelListFragment());

			}

			super.onPostExecute(result);
		}

	}

}
