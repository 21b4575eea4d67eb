/*
 * Shows the splash layout and, after 3000 ms, moves on to the walk-through on a first launch or to
 * TabsActivity otherwise. While the splash is up it builds the Volley request queue and gives it
 * to HotelDataController, then fires a version check that configures WSControllerClient and
 * WSController. It also picks a currency, either the saved "currency" preference or one derived
 * from locale and location, and resets the filters. Push tags delivered through eMMa's pushTag
 * fill tabActivityBundle, and run forwards that bundle to TabsActivity, so only tags that arrive
 * before the delayed run are passed on.
 */
package com.velnovan.byhours.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovan.byhours.R;
import com.velnovan.byhours.local.FiltersController;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.ws.ByHoursConfig;
import com.velnovan.byhours.ws.WSController;
import com.velnovan.byhours.ws.WSControllerClient;
import com.crashlytics.android.Crashlytics;
import com.emma.android.eMMa;
import com.emma.android.eMMaNotificationInterface;
import com.emma.android.eMMaWebViewInterface;

import java.io.IOException;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity implements Runnable, eMMaNotificationInterface, eMMaWebViewInterface{
	/**
	 * Values stored under "option-id" in tabActivityBundle, telling TabsActivity which push action
	 * to perform.
	 */
	public static final int PUSH_ACTION_OPEN_TAB 			= 1;
	public static final int PUSH_ACTION_MY_PROFILE			= 2;
	public static final int PUSH_ACTION_OPEN_HOTEL			= 3;
	public static final int PUSH_ACTION_HERE_NOW			= 4;
	public static final int PUSH_ACTION_SEARCH_LOCATION		= 5;
	public static final int PUSH_ACTION_SEARCH_TAG			= 6;	
	
	/**
	 * Extra key under which run attaches tabActivityBundle to the TabsActivity intent.
	 */
	public static final String PUSH_BUNDLE_NAME = "bundle-options-push";
	/**
	 * Names matched against the push tag in pushTag; the "-"-ending prefixes are followed by an
	 * argument such as a tab id, a hotel id or "lat,lng".
	 */
	private final String PUSH_NOTIFICATION_OPEN_TAB_NAME = "open-tab-id-";
	private final String PUSH_NOTIFICATION_MY_PROFILE_NAME = "my-profile";
	private final String PUSH_NOTIFICATION_OPEN_HOTEL_NAME = "hotel-id-";
	private final String PUSH_NOTIFICATION_HERE_NOW_NAME = "here-now";
	private final String PUSH_NOTIFICATION_SEARCH_LOCATION_NAME = "search-location-";
	private final String PUSH_NOTIFICATION_SEARCH_LOCATION_TAG = "search-city-";
	
	/**
	 * Filled by pushTag and read once in run; whatever it holds at that moment is what
	 * TabsActivity receives.
	 */
	private Bundle 				tabActivityBundle;
	private SharedPreferences prefs;
	private Activity activity;
	private RequestQueue mRequestQueue;
	final String programID = "YOUR_PROGRAM_ID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		activity = this;
		
		try{
			// A RuntimeException from Crashlytics is only printed, so the splash still proceeds.
			Crashlytics.start(this);
		}catch(RuntimeException rE){
			rE.printStackTrace();
		}
		
		
		tabActivityBundle = new Bundle();
		
		setContentView(R.layout.splash_screen);
					
		// The Handler is created on the UI thread here, so run executes on that thread 3000 ms
		// later, whatever the network and location work below has done.
		new Handler().postDelayed(this, 3000); 
		
		// The queue must exist before checkApiVersion, because that method adds its request to
		// mRequestQueue.
		initializeRequestQueue();
		checkApiVersion();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The empty default means no currency has been saved, which sends control into the locale
		// and location lookup.
		String defaultCurrency = prefs.getString("currency", "");
		
		if(defaultCurrency.isEmpty()){
			// checkDefaultCurrency sets a currency first and detectLocation may then overwrite it;
			// any exception from either is swallowed so startup continues.
			try{	
				checkDefaultCurrency();
				detectLocation();
			}catch(Exception e){}
		}else{
			HotelDataController.getInstance(activity).setCurrency(Currency.getInstance(defaultCurrency));
		}
	
		//Reseteando los filtros.
		FiltersController.getInstance().reset();
	}
	
	/**
	 * Sets HotelDataController's currency from the device locale's currency, with EUR as the
	 * fallback branch.
	 */
	private void checkDefaultCurrency(){

		Currency defaultCurrency = Currency.getInstance(Locale.getDefault());
		
		if(defaultCurrency.getCurrencyCode() != Currency.getInstance("USD").getCurrencyCode() && defaultCurrency.getCurrencyCode() != Currency.getInstance("GBP").getCurrencyCode() )
			defaultCurrency = Currency.getInstance("EUR");
		
		HotelDataController.getInstance(activity).setCurrency(defaultCurrency);
	}
	
	/**
	 * Takes the last cached fix, reverse-geocodes it to a country code and sets that country's
	 * currency on HotelDataController; nothing changes when there is no fix or no country code.
	 */
	private void detectLocation(){
		LocationManager mLocationManager = (LocationManager) activity.getSystemService(
		        Context.LOCATION_SERVICE);
		String lista = "";
		for (String provider: mLocationManager.getAllProviders()) {
		    boolean estaHabilitado = mLocationManager.isProviderEnabled(provider);
		    if(estaHabilitado)
		    	lista += provider + "; ";
		}

		mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		
		// getLastKnownLoaction is called twice here, and each call scans the enabled providers
		// again.
		if(getLastKnownLoaction() != null){
			Location lastLocation = getLastKnownLoaction();
			
			// getAddress runs a geocoder lookup on each call, so the country can be looked up
			// twice; it returns null when the lookup throws an IOException.
			if(getAddress(lastLocation) != null){
				// A Locale with an empty language and only a country yields that country's
				// currency, for example "GB" gives GBP.
				Currency defaultCurrency = Currency.getInstance(new Locale("", getAddress(lastLocation)));
				
				if(defaultCurrency.getCurrencyCode() == "USD"){
					defaultCurrency = Currency.getInstance(new Locale(Locale.US.getDisplayLanguage(), Locale.US.getCountry()));
				}
				
				if(defaultCurrency.getCurrencyCode() != Currency.getInstance("GBP").getCurrencyCode() && defaultCurrency.getCurrencyCode() != Currency.getInstance("USD").getCurrencyCode() )
					defaultCurrency = Currency.getInstance("EUR");
	
				HotelDataController.getInstance(activity).setCurrency(defaultCurrency);
			}
		}	
	}
	
	private void initializeRequestQueue() { 
	    // Instantiate the cache
	    Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap

	    // Set up the network to use HttpURLConnection as the HTTP client.
	    Network network = new BasicNetwork(new HurlStack());

	    // Instantiate the RequestQueue with the cache and network.
	    mRequestQueue = new RequestQueue(cache, network);

	    // Start the queue
	    mRequestQueue.start();

	    // HotelDataController keeps this same started queue for its own requests.
	    HotelDataController.getInstance(activity).setRequestQueue(mRequestQueue);
	}
	
	/**
	 * Sends a GET to the version-check URL; the response decides whether WSControllerClient
	 * switches to the NEW API and which channel id WSController uses.
	 */
	private void checkApiVersion() {

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
			 Request.Method.GET, ByHoursConfig.BYHOURS_VERSION_CHECK_URL, null, 
			  new Response.Listener<JSONObject>() {						
			   @Override
			   public void onResponse(JSONObject response) {					
				   
				   // Defaults apply when "response" is absent or a field fails to parse; e.g.
				   // {"response":{"api_version":"1","channel_id":"3"}} gives NEW API and channel
				   // 3, and {} gives channel 1 with no re-init.
				   int apiVersion = 0, channel_id = 1;
				    if(response.has("response")){ 	
				    	
					    try {
					    	JSONObject jsonObject = response.getJSONObject("response");
					    	// Both fields arrive as strings; if api_version parses but channel_id
					    	// does not, apiVersion keeps its parsed value and channel_id stays 1.
					    	apiVersion = Integer.valueOf( jsonObject.getString("api_version") );
					    	channel_id = Integer.valueOf( jsonObject.getString("channel_id") );
					    	
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} 
				    }
				    
				    if(apiVersion == 1){
				    	WSControllerClient.init(WSControllerClient.API.NEW);
				    }
				    
				    WSController.setChannel_id(channel_id);
			   }					   
		  }, new Response.ErrorListener() {
			  // On a network error neither setter runs, so WSController keeps whatever channel id
			  // it already had.
			  @Override
			  public void onErrorResponse(VolleyError error) {	
			  }
		});
		
		// The tag lets RequestQueue.cancelAll target this request.
		jsObjRequest.setTag("CheckVersionRequest");
		mRequestQueue.add(jsObjRequest);
	}
	
	public void run(){
		// The preference defaults to true, so a fresh install goes to the walk-through, which
		// stores false; that route does not carry the push bundle.
		boolean isFirstTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("isFirstTime", true);
		
		
		if(isFirstTime)
			startActivity(new Intent(this, WalkThroughActivity.class));
		else{
			Intent i = new Intent(this, TabsActivity.class);
			i.putExtra(PUSH_BUNDLE_NAME, tabActivityBundle);
			startActivity(i);
		}
		
		// Finishing removes the splash from the back stack; back presses during the delay are
		// swallowed by onBackPressed.
		finish(); 
	}
	
	@Override
	protected void onStart(){
		super.onStart();	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onBackPressed(){}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// eMMa processes the notification in the new intent and may call back into pushTag.
		eMMa.onNewNotification(this, intent);
	}

	@Override
	public void oneMMaWebviewClick(String arg0) {}

	@Override
	public void pushMessage(String arg0) {}

	/**
	 * Translates an eMMa push tag into bundle entries. "open-tab-id-2" sets option 1 and a tab id,
	 * falling back to the home tab for unknown ids. "my-profile" and "here-now" set only an
	 * option. "hotel-id-7" stores 7 as id-element. "search-location-40.4,-3.7" sets option 5 with
	 * latitud "40.4" and longitud "-3.7". Integer.valueOf throws NumberFormatException for a
	 * non-numeric id.
	 */
	@Override
	public void pushTag(String arg0) {

		// Recreated when pushTag arrives while the field is still null, such as before onCreate
		// has set it.
		if(tabActivityBundle == null)
			tabActivityBundle = new Bundle();
		
		if(arg0.startsWith(PUSH_NOTIFICATION_OPEN_TAB_NAME)){
			tabActivityBundle.putInt("option-id", PUSH_ACTION_OPEN_TAB);
			String idELement = arg0.substring(PUSH_NOTIFICATION_OPEN_TAB_NAME.length(), arg0.length()).toUpperCase();
			int intID = Integer.valueOf(idELement);
			
			switch(intID){
				case TabsActivity.TAB_ACTIVITY_DESTACADOS:
					tabActivityBundle.putInt("id-element", TabsActivity.TAB_ACTIVITY_DESTACADOS);
					break;
				case TabsActivity.TAB_ACTIVITY_EMMA:
					tabActivityBundle.putInt("id-element", TabsActivity.TAB_ACTIVITY_EMMA);
					break;
				case TabsActivity.TAB_ACTIVITY_CERCA:
					tabActivityBundle.putInt("id-element", TabsActivity.TAB_ACTIVITY_CERCA);
					break;
				default:
					tabActivityBundle.putInt("id-element", TabsActivity.TAB_ACTIVITY_HOME);
			}
		}else if(arg0.equals(PUSH_NOTIFICATION_MY_PROFILE_NAME)){
			tabActivityBundle.putInt("option-id", PUSH_ACTION_MY_PROFILE);
		}else if(arg0.startsWith(PUSH_NOTIFICATION_OPEN_HOTEL_NAME)){
			String idELement = arg0.substring(PUSH_NOTIFICATION_OPEN_HOTEL_NAME.length(), arg0.length()).toUpperCase();
			int intID = Integer.valueOf(idELement);
			
			tabActivityBundle.putInt("id-element", intID);
		}else if(arg0.equals(PUSH_NOTIFICATION_HERE_NOW_NAME)){
			tabActivityBundle.putInt("option-id", PUSH_ACTION_HERE_NOW);			
		}else if(arg0.startsWith(PUSH_NOTIFICATION_SEARCH_LOCATION_NAME)){
			String coordinates = arg0.substring(PUSH_NOTIFICATION_SEARCH_LOCATION_NAME.length(), arg0.length());
			int commaPosition = coordinates.indexOf(",");
			
			// Requires a non-empty latitude; a tag with no comma or a leading comma stores
			// nothing.
			if(commaPosition > 0){
				String latitud = coordinates.substring(0, commaPosition);
				String longitud = coordinates.substring(commaPosition + 1, coordinates.length());
				
				tabActivityBundle.putInt("option-id", PUSH_ACTION_SEARCH_LOCATION);
				tabActivityBundle.putString("latitud", latitud);
				tabActivityBundle.putString("longitud", longitud);
			}
		}
	}
	
	/**
	 * Returns the country code of the first geocoder match for the fix, or null when the geocoder
	 * throws an IOException.
	 */
	public String getAddress(Location location){
	
		Geocoder gcd = new Geocoder(activity, Locale.getDefault());
		List<Address> addresses;
		String countryCode = null;
		
		try {
	    addresses = gcd.getFromLocation(location.getLatitude(), 
	    location.getLongitude(), 1);
	    Address address = addresses.get(0);
	    countryCode = address.getCountryCode();
	    
	    } catch (IOException e) {
			e.printStackTrace();
	    }  
			
		return countryCode;
	}
	
	/**
	 * Walks the enabled providers in order and returns the first cached fix, or null when none has
	 * one; no new fix is requested.
	 */
	private Location getLastKnownLoaction(){
		Location myLocation = null;
		
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		
		List<String> providers = locationManager.getProviders(true);

		for (String provider : providers) {
		  myLocation = locationManager.getLastKnownLocation(provider);
		  if (myLocation != null) {
		    return myLocation;
		  }
		}

		return myLocation;
	}
}
