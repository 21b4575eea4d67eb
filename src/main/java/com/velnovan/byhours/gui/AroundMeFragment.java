/*
 * Shows hotels near the user's location as map markers and lets the user pick one of them plus a
 * date and time, then opens a search for that hotel. The first location fix starts a
 * MarkerRetrieverTask that fetches hotels within 15 km and turns them into markers whose snippet
 * is the hotel's index in hotelDataList. Releasing the map after the view has grown or shrunk
 * enough fetches again, using the distance from the centre to a corner as the radius. Tapping a
 * marker builds a custom info window with a photo, and tapping that window slides in the search
 * panel. Searching checks that the chosen date and time lie in the future, stores a SearchModel
 * and attaches the details fragment.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bemobile.timepicker.TimeDrumPicker;
import com.velnovan.byhours.R;
import com.velnovan.byhours.custom.OnMapReleasedListener;
import com.velnovan.byhours.custom.TouchableWrapper;
import com.velnovan.byhours.flurry.FlurryController;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.OriginHelper;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.maps.LocationFinder;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.ws.WSControllerClient;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class AroundMeFragment extends Fragment implements GoogleMap.OnCameraChangeListener, OnMapReleasedListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Centre-to-corner distances in km seen at the previous map release; they start at 15 to match
	 * the radius of the first fetch.
	 */
	private double lastDistanceToNE = 15;
	
	private double lastDistanceToSW = 15;
	
	private Button btnCalendar, btnTime, btnSearch;
	
	private TouchableWrapper mapWrapper;
	
	/**
	 * Only one fetch is started at a time. checkDistancesToCurrentLocation starts a new one only
	 * when this is set and no longer RUNNING, so panning does nothing until the first location fix
	 * has created a task.
	 */
	private MarkerRetrieverTask currentTask;
	
	/**
	 * The hotel's own id, read from the hotel data, not its position in the list;
	 * prepareSearchModel sends it.
	 */
	private int currentMarkerId;
	
	/**
	 * Starts at -1, so the first camera change always counts as zooming in.
	 */
	private float previousZoomLevel = -1;

	/**
	 * Kept after the view is destroyed, so that a recreated map can show the same markers again
	 * without a new fetch.
	 */
	private ArrayList<MarkerOptions> markers;
	
	ArrayList<HotelData> hotelDataList;
	
	private SimpleDateFormat formatter;
	
	ProgressDialog dialog;
	
	/**
	 * Set again in init when the map has no location yet. While it is true, the progress dialog is
	 * shown, and the first successful fetch moves the camera to the user at zoom 15.
	 */
	private boolean isFirstTime = true;
	
	private String hora, min, sem, ms;
	
	/**
	 * monthday -1 means no date has been set yet; month uses 0 for January, and week uses the
	 * Calendar day-of-week numbering, where Sunday is 1.
	 */
	private int monthday = -1, month, week;
	
	private int year;
	
	View calendar;
	
	private TextView weekday, mes;
	
	/**
	 * Becomes true after the first setActualDate call or any calendar pick. After that,
	 * setActualDate shows the stored date again instead of today.
	 */
	public boolean	modifydate = false;
	
	private CameraPosition savedCameraPosition;

	private HotelData hotelData;
	
	public boolean modifytime;
	
	private String selectedTime;
	
	private FrameLayout searchView;

	static View currentInfoWindow;

	private boolean mIgnoreEvent = false;
	
	/**
	 * Shared by the server-error dialogs and the calendar button, so no more than one of them
	 * opens while it is set.
	 */
	private boolean isDialogShowing = false;

	private Marker currentMarker;
	
	private GoogleMap map;

	private String selectedDate;

	private boolean isShowingCalendarDialog;

	private CaldroidFragment dialogCaldroidFragment;

	TabsActivity tabsActivity;
	
	private Activity activity;
	
	/**
	 * Builds the whole info window itself, so getInfoContents is never needed for the frame. The
	 * map draws the returned view as a still image, so a photo that loads later is only shown
	 * after the window is shown again.
	 */
	private GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Opening a window closes the search panel and stops any marker fetch that is still
			// running, so the list the snippet indexes cannot be replaced underneath it.
			hideSearchView();
			currentTask.cancel(true);
			// When refreshInfoWindow calls showInfoWindow, this method runs again. The flag makes
			// it return the existing view, which now has the photo, instead of inflating a new one
			// and loading the image again.
			if (!mRefreshingInfoWindow) {
				currentMarker = marker;
				LatLng position = marker.getPosition();
				currentInfoWindow = getActivity().getLayoutInflater().inflate(R.layout.map_snippet, null);
				ImageView image = (ImageView)currentInfoWindow.findViewById(R.id.MapSnippet_image);
				TextView hotelName = (TextView) currentInfoWindow.findViewById(R.id.MapSnippet_hotelName);
				TextView stars = (TextView) currentInfoWindow.findViewById(R.id.MapSnippet_stars);
				TextView address = (TextView) currentInfoWindow.findViewById(R.id.MapSnippet_address);
				// the snippet holds the hotel's position in hotelDataList
				int id = Integer.valueOf(marker.getSnippet());
				hotelData = hotelDataList.get(id);
				address.setText(hotelData.getHotel().getStreet());
				hotelName.setText(hotelData.getHotel().getName());
				stars.setText(hotelData.getStar().getAbbr());
				ImageLoader imageLoader = ImageLoader.getInstance();
				
	 			DisplayImageOptions opt = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.fotocarga_around_me)
						.showImageForEmptyUri(R.drawable.fotocarga_around_me)
						.showImageOnFail(R.drawable.fotocarga_around_me)
						.cacheOnDisc()
						.displayer(new SimpleBitmapDisplayer())
						.build();
 			
	 			// With no usable first image, the layout's default picture stays in place and no
	 			// refresh is triggered.
	 			if (imageLoader != null && hotelData!=null && hotelData.getImages() != null && !hotelData.getImages().isEmpty() && hotelData.getImages().get(0)!=null) {
	 				imageLoader.displayImage(hotelData.getImages().get(0).getName__cerca(), image, opt, 
	 						new ImageLoadingListener() {
		 			
								@Override
								public void onLoadingStarted(String imageUri, View view) {}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// The loaded photo is cropped to the thumbnail size from
									// resources before it is placed in the view. The window is
									// then shown again, because the image that was already drawn
									// does not update by itself.
									int width = getResources().getInteger(R.integer.aroundme_thumb_width);
									int height = getResources().getInteger(R.integer.aroundme_thumb_height);
									if(loadedImage != null) {
										loadedImage = GuiUtil.cropBitmap(view.getContext(), loadedImage, width, height);
										ImageView imageView = (ImageView) view;
										imageView.setImageBitmap(loadedImage);
									}
									displayedImages.add(imageUri);
									refreshInfoWindow();
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {}
							}
					);
	 			}
				currentMarkerId = hotelData.getHotel().getId();
				currentMarker = marker;
				// While this is set, map releases trigger no refetch; onMapClick clears it.
				isShowingInfoWindow = true;
			} 
			return currentInfoWindow;
		}
		
		private void refreshInfoWindow() {
			if (currentMarker != null) {
				mRefreshingInfoWindow = true;
				currentMarker.showInfoWindow();
				mRefreshingInfoWindow = false;
			}
		}
	};

	private boolean mRefreshingInfoWindow = false;
	
	private boolean isShowingInfoWindow = false;
	
	/**
	 * Static and synchronized because the loader's callbacks add to it, and it is shared by every
	 * instance of the fragment.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        // Records the visit to this screen on a background thread.
        new VisitAroundMeTask().execute();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.aroundme_fragment, container, false);
        searchView = (FrameLayout) v.findViewById(R.id.AroundMe_searchView);
		btnCalendar = (Button) v.findViewById(R.id.AroundMe_imb_calendar);
		btnTime = (Button) v.findViewById(R.id.AroundMe_imb_clock);
		btnSearch = (Button) v.findViewById(R.id.AroundMe_btn_search);
	    weekday = (TextView) v.findViewById(R.id.AroundMe_weekday);
        mes = (TextView) v.findViewById(R.id.AroundMe_month);
        calendar = v.findViewById(R.id.AroundMe_calendarFragment);
        OriginHelper.getInstance().setOrigin("Around me");
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Brings the tab bar back with its animation if an earlier screen left it hidden.
	    if (getActivity().findViewById(R.id.TabsActivity_tabs_layout).getVisibility() == View.GONE) {
	    	GuiUtil.showTabsAnimation(getActivity());
	    }
	    activity = getActivity();
	    tabsActivity = (TabsActivity) getActivity();
	    tabsActivity.checkBackground();
	    mapWrapper = (TouchableWrapper) getView().findViewById(R.id.AroundMe_mapWrapper);
	    // getMap can return null. Then no listeners or adapter are set, although init below still
	    // uses map.
	    map = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.AroundMe_map)).getMap();
        if (map != null)
        	setupMap();

        mapWrapper.setOnMapReleasedListener(this);
        btnTime.setOnClickListener(this);
        // The date is set before the time because setActualTime can move the calendar button to
        // the next day when rounding passes midnight.
        setActualDate();
        setActualTime();
        btnCalendar.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        init();
	} 

	private void setupMap() {
		if (map != null) {
			if (savedCameraPosition != null) {
				// Returns to the camera position saved in onDestroyView. A duration of 1 ms makes
				// this an almost instant jump.
				map.animateCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition), 1, null);
			}
			map.setOnCameraChangeListener(this);
	        map.setMyLocationEnabled(true);
	        map.setOnInfoWindowClickListener(this);
	        map.setInfoWindowAdapter(mInfoWindowAdapter);
	        map.setOnMapClickListener(this);
	        map.setOnMarkerClickListener(this);
		}
		
	}
	
	public void restoreMapState(){
		if (map != null){
			GoogleMapOptions opt = new GoogleMapOptions();
			if(markers !=null && !markers.isEmpty()) {
				// Adds the options saved by addHotelMarkers. Their snippets still index
				// hotelDataList, which survives the view as well.
				for(MarkerOptions current : markers) {
					map.addMarker(current);
				}
			}
		}
	}
	
	public void setBtnTimeText(int hora, int min) {
		String c_hora = String.valueOf(hora);
		String c_min = String.valueOf(min);
		Log.v("min", c_min);
		// Only zero is padded. For example (9, 0) gives "09:00" and (0, 30) gives "00:30", and
		// hour 14 stays "14".
		if (c_min.equals("0"))
			c_min = "00";
		if (c_hora.equals("0"))
			c_hora = "00";
		if (Integer.valueOf(c_hora) < 10 && Integer.valueOf(c_hora) > 0)
			c_hora = "0" + c_hora;
		btnTime.setText(c_hora + ":" + c_min);
		this.hora = c_hora;
		this.min = c_min;
	}
	
	protected void init() {
		LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		// The network provider covers Wi-Fi and cell location. checkGPS asks for GPS first, and
		// asks about the network only when GPS is already on, so at most one dialog appears.
		boolean wifiEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		checkGPS(gpsEnabled, wifiEnabled);
    	if (map.getMyLocation() == null) {
    		isFirstTime = true;
    	}
    	if (isFirstTime) {
    		// The dialog stays up until the first fetch finishes, fails, or saved markers are
    		// restored.
    		dialog = ProgressDialog.show(activity, null, "cargando");
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialog.setContentView(R.layout.kanguru_progress);
            dialog.show();
    	}
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

			@Override
			public void onMyLocationChange(Location location) {
				// A fix that comes while the search panel is open is ignored, and the listener
				// stays registered for the next fix.
				if(!searchView.isShown()) {
					LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
					// If markers exist, the fragment already fetched before its view was
					// recreated, so those markers are redrawn. Otherwise a first fetch starts with
					// a 15 km radius.
					if(markers != null) {
						isFirstTime = false;
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						restoreMapState();
					} else {
						currentTask = new MarkerRetrieverTask(15, myLocation);
						currentTask.execute();
					}
					// The listener removes itself, so later fixes don't move the map or fetch
					// again; after this, only map releases cause refetches.
					map.setOnMyLocationChangeListener(null);
				}
			}
        	
        });
	}
	
	private void checkGPS(final boolean gpsEnabled, final boolean wifiEnabled) {
		if (!gpsEnabled) {
			LocationFinder.EnableGpsDialogFragment newFragment = new LocationFinder.EnableGpsDialogFragment();
			newFragment.show(getActivity().getSupportFragmentManager(), "enableGpsDialog");
		} else if (!wifiEnabled) {
			LocationFinder.EnableGpsDialogFragment newFragment = new LocationFinder.EnableGpsDialogFragment();
			newFragment.message = getString(R.string.enable_wifi_dialog);
			newFragment.title = getString(R.string.enable_wifi);
			newFragment.show(getActivity().getSupportFragmentManager(), "enableGpsDialog");
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		// Only tracks the zoom level and logs zoom-ins; refetching is driven by onMapReleased.
		if (previousZoomLevel < position.zoom) {
			System.out.println("Zoom: "+ position.zoom);
		}
		previousZoomLevel = position.zoom;
	}

	private void checkDistancesToCurrentLocation() {
		// The distance from the centre to a corner is used as the search radius, so the fetch
		// covers the whole visible rectangle.
		LatLng ne = map.getProjection().getVisibleRegion().latLngBounds.northeast;
		LatLng sw = map.getProjection().getVisibleRegion().latLngBounds.southwest;
		LatLng center = new LatLng(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
		double actualDistanceToNE = distanceBetweenTwoPoints(center, ne);
		double actualDistanceToSW = distanceBetweenTwoPoints(center, sw);
		
		double distance = -1;
		// The NE corner is checked first. The SW distance is used only when the NE one has barely
		// changed.
		if (changedEnoughToUpdate(actualDistanceToNE, lastDistanceToNE)) {
			distance = actualDistanceToNE;
		} else if (changedEnoughToUpdate(actualDistanceToSW, lastDistanceToSW)) {
			distance = actualDistanceToSW;
		}
		if (distance != -1 && currentTask != null && currentTask.getStatus() != AsyncTask.Status.RUNNING) {
			currentTask = new MarkerRetrieverTask(distance, center);
			currentTask.execute();
		}
		// Saved on every release, even when no fetch starts, so each change is measured against
		// the last release and not the last fetch.
		lastDistanceToNE = actualDistanceToNE;
		lastDistanceToSW = actualDistanceToSW;
	}
	
    public double distanceBetweenTwoPoints(LatLng StartP, LatLng EndP) {
        float[] results = new float[3];
        // results[0] is the distance in metres, so 2500 m becomes 2.5.
        Location.distanceBetween(StartP.latitude, StartP.longitude, EndP.latitude, EndP.longitude, results);
        // Returns the distance in km, the radius that retrieveHotelsMarkers takes.
        return results[0] / 1000;
    }
    
	@Override
	public void onDetach() {
		// Hides the tab activity's progress indicator in case a fetch is still running when the
		// fragment leaves.
		if(getActivity().findViewById(R.id.TabsActivity_progress).isShown()) {
    		getActivity().findViewById(R.id.TabsActivity_progress).setVisibility(View.GONE);
    	}
		super.onDetach();
	}

	@Override
	public void onMapReleased() {
		if(!isShowingInfoWindow)
			checkDistancesToCurrentLocation();
	}

	/**
	 * Works in km: a change of at least 0.5 counts. From 15, a new value of 15.4 does not count,
	 * while 15.6 or 14.5 does.
	 */
	public boolean changedEnoughToUpdate(double lastDistance, double currentDistance) {
		boolean changedEnough = false;
		if (Math.abs(currentDistance - lastDistance) >= 0.5) 
			changedEnough = true;
		return changedEnough;
	}

	public void addHotelMarkers(ArrayList<HotelData> hdl) {
		// Clears every marker from the map and rebuilds both the map and the saved options from
		// hdl.
		map.clear();
		markers = new ArrayList<MarkerOptions>();
		for(HotelData h : hdl) {
			LatLng coordinate = new LatLng(h.getHotel().getLat(), h.getHotel().getLongitude());
			String hotelName = h.getHotel().getName();
			String hotelStreet = h.getHotel().getStreet();
			// indexOf finds the first equal element, so if two entries are equal, both markers
			// point to the first one.
			int listPosition = hdl.indexOf(h);
			// The options are kept too, so restoreMapState can put the markers on a recreated map.
			MarkerOptions marker = new MarkerOptions().position(coordinate).title(hotelName).snippet(""+listPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.pino));
			markers.add(marker);
			map.addMarker(marker);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saved so that setupMap can move a recreated map back to the same view.
		savedCameraPosition = map.getCameraPosition();
		try {
			// The nested map fragment is removed from the manager along with the view. Errors
			// during removal are only printed.
			Fragment fragment = (getFragmentManager().findFragmentById(R.id.AroundMe_map));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		showSearchView();
	}
	
	public void setActualTime() {
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// Rounds up to the next half hour. 14:10 becomes 14:30, 14:45 becomes 15:00, 23:50 becomes
		// 0:00 of the next day, which the calendar button then shows, and 14:30 stays unchanged.
		if (today.minute < 30)
			today.minute = 30;
		else if (today.minute > 30) {
			today.minute = 0;
			today.hour++;
			if (today.hour ==  24)
				setBtnCalendarText(new Date(today.normalize(false)));
		}
		hora = String.valueOf(today.hour);
		min = String.valueOf(today.minute);
		if (min.equals("0"))
			min = "00";
		// %k pads a one-digit hour with a space, as in " 9:30". isTimeCorrect trims each part
		// before parsing it, so that padding is harmless.
		btnTime.setText(today.format("%k:%M"));
		modifytime = true;	
	}
	
	public void setSem(int weekDay) {
		// Takes Calendar's day-of-week numbering, where Sunday is 1, and gives a three-letter
		// abbreviation; any other value leaves sem as it was.
		if (weekDay == Calendar.MONDAY)
			sem = "LUN";
		else if (weekDay == Calendar.TUESDAY)
			sem = "MAR";
		else if (weekDay == Calendar.WEDNESDAY)
			sem = "MIE";
		else if (weekDay == Calendar.THURSDAY)
			sem = "JUE";
		else if (weekDay == Calendar.FRIDAY)
			sem = "VIE";
		else if (weekDay == Calendar.SATURDAY)
			sem = "SAB";
		else if (weekDay == Calendar.SUNDAY)
			sem = "DOM";
	}	
	
	public void setMes(int month) {
		// Month numbers start at 0 for January, matching both Calendar and Time.month.
		if (month == Calendar.JANUARY) 
			ms = "ENE";
		else if (month == Calendar.FEBRUARY)
			ms = "FEB";
		else if (month == Calendar.MARCH)
			ms = "MAR";
		else if (month == Calendar.APRIL) 
			ms = "ABR";
		else if (month == Calendar.MAY)
			ms = "MAY";
		else if (month == Calendar.JUNE)
			ms = "JUN";
		else if (month == Calendar.JULY) 
			ms = "JUL";
		else if (month == Calendar.AUGUST)
			ms = "AGO";
		else if (month == Calendar.SEPTEMBER) 
			ms = "SEP";
		else if (month == Calendar.OCTOBER)
			ms = "OCT";
		else if (month == Calendar.NOVEMBER) 
			ms = "NOV";
		else if (month == Calendar.DECEMBER) 
			ms = "DIC";	
	}	
	
	public void setActualDate() {
		if (!modifydate) {
	    	Time today = new Time(Time.getCurrentTimezone());
	    	today.setToNow();
	    	monthday = today.monthDay;
	    	month = today.month;
	    	// Time counts weekdays from 0 for Sunday, and Calendar counts from 1, so adding 1 lets
	    	// setSem read it. Sunday becomes 1.
	    	week = today.weekDay + 1;
	    		if (monthday < 10) {
	    			btnCalendar.setText("0"+monthday);
	    		} else {
	    			btnCalendar.setText(""+monthday);
	    		}
	    	setSem(week);
	    	setMes(month);
	    	weekday.setText(""+sem);
	    	mes.setText(""+ms);
    		modifydate = true;
    		year = today.year;
	    } else {
	    	if (monthday < 10) {
				btnCalendar.setText("0"+monthday);
			} else {
				btnCalendar.setText(""+monthday);
			}
	    	setSem(week);
	    	setMes(month);
	    	weekday.setText(""+sem);
	    	mes.setText(""+ms);
	    	weekday.setText(""+sem);
	    	mes.setText(""+ms);
	    }
		// The month is stored from 0, so 1 is added. Nothing is zero-padded: month index 2 and day
		// 5 give "year-3-5".
		selectedDate = year + "-" + (month+1) + "-" + monthday;
	}
	
	/**
	 * Only reports the screen visit to analytics, off the main thread.
	 */
	class VisitAroundMeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			FlurryController.userEnterIn("Around me");
			return null;
		}
		
	}
	
	/**
	 * Fetches the hotels within distance km of myLocation. On success it redraws the markers; on
	 * failure it cancels itself so that onCancelled shows a server error.
	 */
	class MarkerRetrieverTask extends AsyncTask<String, Void, Void> {
		
		double distance;
		
		LatLng myLocation;
		
		boolean showErrorDialog;
		
		ArrayList<HotelData> provisionalDataList;
		
		public MarkerRetrieverTask(double distance, LatLng myLocation) {
			this.distance = distance;
			this.myLocation = myLocation;
			this.showErrorDialog = false;
		}
		
		@Override
		protected void onPreExecute() {
	    	((TabsActivity)activity).setProgressVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The first fetch fills hotelDataList directly, and so does a later one while the list
				// is empty. Other fetches go into provisionalDataList and replace it in onPostExecute
				// only when non-empty.
				if(hotelDataList!=null) {
					if(!hotelDataList.isEmpty()) {
						provisionalDataList = WSControllerClient.retrieveHotelsMarkers(activity, myLocation, distance);
					} else {
						hotelDataList = WSControllerClient.retrieveHotelsMarkers(activity, myLocation, distance);
					}
				} else {
					hotelDataList = WSControllerClient.retrieveHotelsMarkers(activity, myLocation, distance);
				}
			} catch (Exception e) {
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showErrorDialog = true;
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and that
				// is where showErrorDialog is read.
				cancel(true);
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			((TabsActivity)activity).setProgressVisibility(View.GONE);
			if (showErrorDialog) {
				Dialog dialog = null;
				
				// Uses the fragment's stored activity and only falls back to getActivity when that
				// is null.
				if (activity != null) {
					dialog = GuiUtil.showErrorDialog((FragmentActivity)activity, getString(R.string.server_error), false);
				} else {
					dialog = GuiUtil.showErrorDialog(getActivity(), getString(R.string.server_error), false);
				}
				
				synchronized (activity) {
					// Shows the error only when no other dialog guarded by isDialogShowing is
					// open; dismissing it clears the flag again.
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
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			((TabsActivity)activity).setProgressVisibility(View.GONE);
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			if(!isCancelled()) {
				hideSearchView();
				Log.e("CHAMEI", "refresh");
				// A non-empty later fetch replaces the list with a shallow copy. An empty or
				// absent one keeps the old hotels, and the same markers are drawn again.
				if(provisionalDataList!=null && !provisionalDataList.isEmpty()) {
					hotelDataList.clear();
					hotelDataList = (ArrayList<HotelData>) provisionalDataList.clone();
					provisionalDataList.clear();
					provisionalDataList = null;
				}
				// Markers are rebuilt right after the list changes, so every snippet index matches
				// the list that getInfoWindow reads.
				addHotelMarkers(hotelDataList);
				if(isFirstTime) {
					// Only the first successful fetch moves the camera to the user. Later fetches
					// leave the view where the user panned it.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
					isFirstTime=false;
				}
			} else if (showErrorDialog) {
				Dialog dialog = GuiUtil.showErrorDialog(getActivity(), getString(R.string.server_error), false);
				synchronized (activity) {
					if (!isDialogShowing) {
						dialog.show();
						isDialogShowing = true;
					}
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
						public void onDismiss(DialogInterface dialog) { 
							isDialogShowing = false;
						}    
					});
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.AroundMe_imb_calendar:
				// Uses the same flag as the error dialogs, so the calendar does not open while
				// either dialog is up; picking a date clears it.
				synchronized (this) {
					if (!isDialogShowing){
						isDialogShowing = true;
						showCalendarDialog();
					}
				}
				break;
			case R.id.AroundMe_imb_clock:
				showTimePickerDialog();
				break;
			case R.id.AroundMe_btn_search:
				// The search runs only when the chosen date and time are later than now; otherwise
				// isTimeCorrect shows a message.
				if (isTimeCorrect()){					
					performSearch();
				}
				break;
		}
		
		
	}

	private void performSearch() {
		// The search model is stored before the details fragment is attached, so it is already set
		// when that fragment is created.
		HotelDataController.getInstance(getActivity()).setCurrentSearchModel(prepareSearchModel());
		GuiUtil.attachFragment(getActivity(), R.id.TabsActivity_fragment, new HotelDetailsFragment());
	}

	private void showCalendarDialog() {
	  // Setup CaldroidListener
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Picking a date clears the shared dialog flag, closes the calendar and updates
				// the date button, the weekday and month labels, and selectedDate.
				isDialogShowing = false;
				dialogCaldroidFragment.dismiss();
				setBtnCalendarText(date);
			}
			
			@Override
			public void onChangeMonth(int month, int year) {
			}
		};
		final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
		Bundle bundle = new Bundle();
		bundle.putString("dialogTitle", getString(R.string.calendar_title));
		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setArguments(bundle);
		dialogCaldroidFragment.setCaldroidListener(listener);
		// Show Caldroid
		dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), dialogTag);
	    // show() only commits a fragment transaction, so the dialog may not exist yet; the dismiss
	    // listener is attached only if it does.
	    if(dialogCaldroidFragment.getDialog() != null) {
	    	dialogCaldroidFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
	    		   @Override
	    		   public void onDismiss(DialogInterface dialog) {
	    		      dialog.dismiss();
	    		      isShowingCalendarDialog = false;
	    		   }
	    	});
	    }
	}

	protected void setBtnCalendarText(Date date) {
		Calendar myCal = Calendar.getInstance();
		myCal.setTimeInMillis(date.getTime());
		// DAY_OF_WEEK already uses Calendar numbering, so unlike setActualDate no +1 is needed
		// before setSem.
		int weekDay = myCal.get(Calendar.DAY_OF_WEEK);
		int month = myCal.get(Calendar.MONTH);
		int monthday = myCal.get(Calendar.DATE);
		int week = myCal.get(Calendar.DAY_OF_WEEK);
		int year = myCal.get(Calendar.YEAR);
		
		this.setMonth(month);
		this.setMonthday(monthday);
		this.setWeek(week);
		this.setYear(year);
		this.setModifydate(true);
		
		if (this.monthday < 10) {
			btnCalendar.setText("0" + this.monthday + "");
		} else {
			btnCalendar.setText("" + this.monthday + "");
		}
    	setSem(this.week);
    	setMes(this.month);
    	weekday.setText(""+sem);
    	mes.setText(""+ms);
    	weekday.setText(""+sem);
    	mes.setText(""+ms);
    	// Built from the local values, in the same unpadded form as setActualDate, with the month
    	// moved from 0-based to 1-based.
    	selectedDate = year + "-" + (month+1) + "-" + monthday;
	}
	
	public int getMonthday() {
		return monthday;
	}

	/**
	 * These setters only store values; setBtnCalendarText refreshes the buttons and labels after
	 * calling them.
	 */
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

	public void setModifydate(boolean modifydate) {
		this.modifydate = modifydate;
	}

	public View getCalendar() {
		return calendar;
	}

	public void setCalendar(View calendar) {
		this.calendar = calendar;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	public void hideCalendar() {
		// Hides the inline calendar and shows the stored date on the button and labels again.
		getView().findViewById(R.id.AroundMe_calendarFragment).setVisibility(View.GONE);
		setActualDate();
	}
	
	public boolean isShowingCalendar() {
		// isShown is true only when the view and all of its parents are visible.
		return getView().findViewById(R.id.AroundMe_calendarFragment).isShown();
	}

	@Override
	public void onMapClick(LatLng point) {
		View searchView = getView().findViewById(R.id.AroundMe_searchView);
		if(searchView.isShown()) {
			hideSearchView();
		}	
		// Clearing this lets map releases refetch markers again.
		isShowingInfoWindow = false;
	}

	private void hideSearchView() {
		// The slide-out animation is set before the view is hidden. Nothing happens if the panel
		// is already hidden.
		if(searchView.isShown()) {
			Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bot);
			searchView.setAnimation(slideOut);
			searchView.setVisibility(View.GONE);
		}
	}
	
	public void showSearchView() {
		Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bot);
		searchView.setAnimation(slideIn);										
		searchView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the texts currently shown on the buttons and labels, the id of the hotel whose info
	 * window opened last, and selectedDate.
	 */
	private SearchModel prepareSearchModel() {
		String hour = btnTime.getText().toString();
		String day = btnCalendar.getText().toString();
		String short_day = weekday.getText().toString();
		String month = mes.getText().toString();
		SearchModel searchmodel = new SearchModel(currentMarkerId,hour,selectedDate);
		searchmodel.setDayOfMonth(day);
		searchmodel.setWeekDay(short_day);
		searchmodel.setMonth(month);
		return searchmodel;
	}
	
	private void showTimePickerDialog() {
		final Dialog customdialog = new Dialog(getActivity());
		customdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customdialog.setContentView(R.layout.timepicker_dialog);
		customdialog.setTitle(R.string.timeentry);
		TimeDrumPicker tPicker = (TimeDrumPicker) customdialog.findViewById(R.id.TimePickerDialog_timePicker);
		tPicker.init();
	    Time time = new Time();
	    time.setToNow();
	    // Presets the picker. A minute over 30 moves to the next hour at :30, and otherwise the
	    // picker keeps the hour with minute 31. So 14:45 becomes 15:30, and 14:10 becomes 14:31.
	    if(time.minute>30)
	    {
	    	tPicker.setHour(time.hour+1);
	    	tPicker.setMinitue(30);
	    }
	    else
	    {
	    	tPicker.setHour(time.hour);
	    	tPicker.setMinitue(31);
	    }
	    // OK without turning a drum takes the time the picker opened with.
	    selectedTime = tPicker.getHour() + ":" + String.format("%02d", tPicker.getMinitue());
	    tPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				// Only the minute is padded: hour 9 and minute 5 give "9:05", which isTimeCorrect
				// can parse.
				String m=""+minute;
				if(minute<=9)
					m="0"+m;
				selectedTime = hour + ":" + m;
			}
		});
	    Button btnCancel = (Button) customdialog.findViewById(R.id.btn_tim_can);
        btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves the time button as it was.
				customdialog.dismiss();
				
			}
		});
        Button bt_ok = (Button) customdialog.findViewById(R.id.btn_tim_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTime.setText(selectedTime);
				customdialog.dismiss();
				
			}
		});
        customdialog.show();
	}

	public boolean isTimeCorrect() {
		boolean isCorrect = false;
		String text = btnTime.getText().toString();
		// The day is parsed from the button text, so "05" gives 5; the year and month come from
		// the stored fields.
		int day = Integer.valueOf(btnCalendar.getText().toString());
		
		String[] tokens = text.split(":");
		
		Calendar calendar = Calendar.getInstance();
		// Clearing to epoch first sets the milliseconds to zero, and set then fixes everything
		// down to the seconds.
		calendar.setTimeInMillis(0);
		calendar.set(getYear(), getMonth(), day, Integer.valueOf(tokens[0].trim()), Integer.valueOf(tokens[1].trim()), 0);
		Date selectedDate = calendar.getTime();
		DateTime dateTimeDate = new DateTime(selectedDate);
		DateTime nowDateTime = DateTime.now();
		long timeInMillisDate = dateTimeDate.getMillis();
		long timeInMillisNow = nowDateTime.getMillis();
		// A time equal to now counts as past. For example, at 14:10 a button showing 14:30 on
		// today's date passes, and one showing 14:00 does not.
		if(timeInMillisDate <= timeInMillisNow) {
			Toast.makeText(activity, R.string.msg_time_from_past, Toast.LENGTH_SHORT).show();
		} else {
			isCorrect = true;
		}
		return isCorrect;
	}	
	
	@Override
	public boolean onMarkerClick(final Marker marker) {
		CameraUpdate cUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
		map.animateCamera(cUpdate);
		if(!TextUtils.isEmpty(marker.getTitle())) {
			marker.showInfoWindow();
		}
		// Returning true consumes the click, so the map's default centring and info window are
		// skipped. The code centres the marker itself and opens a window only when the marker has
		// a title.
		return true;
	}

	public boolean isDialogShowing() {
		return isDialogShowing;
	}

	public void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}

	public CaldroidFragment getDialogCaldroidFragment() {
		return dialogCaldroidFragment;
	}

	public void setDialogCaldroidFragment(
			CaldroidFragment dialogCaldroidFragment) {
		this.dialogCaldroidFragment = dialogCaldroidFragment;
	}
	
}
