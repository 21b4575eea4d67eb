/*
 * Turns the JSON text returned by the booking web service into the app's model objects. Several
 * methods first unwrap a top-level "response" object, and the hotel-list and details parsers do so
 * through getResponse; the featured and promotions parsers instead expect a top-level array and
 * read only its first element. Hotel lists, featured hotels and hotel details all use
 * createHotelDataFromJson, which assembles a HotelData from Hotel, HotelSearch, Star, images,
 * services, extras and room types. Two methods also write shared state: booking confirmations are
 * stored in the HotelDataController singleton, and the version check sets WSController's channel
 * id.
 */
package com.velnovan.byhours.ws;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.velnovan.byhours.R;
import com.velnovan.byhours.exceptions.BookingException;
import com.velnovan.byhours.exceptions.CodeVerificationException;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.local.HotelDataController;
import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.CheckinHours;
import com.velnovan.byhours.model.Code;
import com.velnovan.byhours.model.DestacadosData;
import com.velnovan.byhours.model.Event;
import com.velnovan.byhours.model.Extra;
import com.velnovan.byhours.model.GroupDestacados;
import com.velnovan.byhours.model.GroupPromos;
import com.velnovan.byhours.model.GroupsMoment;
import com.velnovan.byhours.model.Hotel;
import com.velnovan.byhours.model.HotelCancellationPolicy;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.HotelSearch;
import com.velnovan.byhours.model.HotelsPackHour;
import com.velnovan.byhours.model.Image;
import com.velnovan.byhours.model.Moment;
import com.velnovan.byhours.model.PackHour;
import com.velnovan.byhours.model.PromosData;
import com.velnovan.byhours.model.RoomType;
import com.velnovan.byhours.model.Service;
import com.velnovan.byhours.model.Star;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method is static.
 */
public class JsonParser {
	
	/**
	 * Returns the nested "response" object; throws JSONException when the text is not JSON or
	 * lacks that key.
	 */
	private static JSONObject getResponse(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		return jsonObject.getJSONObject("response");
	}
	
	/**
	 * Expects a "response" object that contains a "hotels" array, and each element becomes one
	 * HotelData in array order. A missing "hotels" key throws JSONException rather than producing
	 * an empty list.
	 */
	public static ArrayList<HotelData> getHotelDataListFromJson(String response,Context context) throws JSONException {
		ArrayList<HotelData> hotelDataArrayList = new ArrayList<HotelData>();
		JSONObject result = getResponse(response);
		JSONArray jsonArray = result.getJSONArray("hotels");
		
		for (int i=0 ; i < jsonArray.length(); i++) {
			HotelData hoteldata = createHotelDataFromJson(jsonArray.getJSONObject(i), context);
			hotelDataArrayList.add(hoteldata);
		}
		return hotelDataArrayList;
	}
	
	/**
	 * Unlike the hotel-list parser, this reads a top-level "Hotel" array with no "response"
	 * wrapper, and it returns an empty list when that key is absent.
	 */
	public static ArrayList<HotelData> getDestacadosHotelDataListFromJson(String response,Context context) throws JSONException {
		ArrayList<HotelData> hotelDataArrayList = new ArrayList<HotelData>();
		JSONObject result = new JSONObject(response);
		if (result.has("Hotel")) {
			JSONArray jsonArray = result.getJSONArray("Hotel");
			for (int i=0 ; i < jsonArray.length(); i++) {
				HotelData hoteldata = createHotelDataFromJson(jsonArray.getJSONObject(i), context);
				hotelDataArrayList.add(hoteldata);
			}
		}
		return hotelDataArrayList;
	}

	/**
	 * Only the first hotel of the "hotels" array is returned; an empty array makes
	 * getJSONObject(0) throw JSONException.
	 */
	public static HotelData getHotelDetailsFromJson(String response, Context context) throws JSONException {
		
		JSONObject result = getResponse(response);

		JSONArray jsonArray = result.getJSONArray("hotels");
		return createHotelDataFromJson(jsonArray.getJSONObject(0) , context);
	}
	
	/**
	 * Hotel and HotelSearch are always parsed, and their errors propagate to the caller. Room
	 * types and pack prices are best-effort, while Star, images, services and extras are read only
	 * when their keys exist.
	 */
	private static HotelData createHotelDataFromJson(JSONObject jsonObject, Context context) throws JsonSyntaxException, JSONException {
		Hotel hotel;
		Star star = null;
		ArrayList<Image> images = new ArrayList<Image>();
		ArrayList<HotelsPackHour> hotelsPackHours = new ArrayList<HotelsPackHour>();
		ArrayList<HotelSearch> hotelsSearch = new ArrayList<HotelSearch>();
		ArrayList<RoomType> roomTypes = null;
		ArrayList<Extra> extras = new ArrayList<Extra>();
		ArrayList<Service> services = new ArrayList<Service>();
		Gson gson = new Gson();
		
		hotel = Hotel.createFromJson(jsonObject);
        
        hotelsSearch.add(HotelSearch.createFromJson(jsonObject));
        
        // Any failure in this block is swallowed, for example a missing "RoomType" or
        // "checkin_availability" object. roomTypes can then stay null and the hotel is still
        // returned, and because the pack list is assigned last, a failure anywhere before it
        // leaves hotelsPackHours as the empty list it started as.
        try {
		        JSONObject  roomTypeJSON  = jsonObject.getJSONObject("RoomType");
		        roomTypeJSON.keys();
		        roomTypes = RoomType.createFromJson(jsonObject.getJSONObject("RoomType"));
	    		Collections.sort(roomTypes);
	    		// get prices and discounts
	        	hotelsPackHours=Hotel.getAllAvailablePacks(jsonObject.getJSONObject("RoomType"), jsonObject.getJSONObject("checkin_availability"));
        } catch (Exception e) {
        	
        }
        
        
        // Without a "Star" key, HotelData receives a null star.
        if (jsonObject.has("Star")) {
        	star = Star.createFromJson (jsonObject.getJSONObject("Star"));
        }
        
        // Without an "Image" key, images stays an empty list, but an empty "Image" array makes
        // getImagesFromJson return null instead.
        if (jsonObject.has("Image")) {
        	images = getImagesFromJson(jsonObject.getJSONArray("Image"), gson, context) ;
        } 
        
        if (jsonObject.has("Service")) {
            for (int x = 0; x< jsonObject.getJSONArray("Service").length(); x++) {
            	services.add(Service.createFromJson(jsonObject.getJSONArray("Service").getJSONObject(x)));
            }
        }
        
        // Null results from Extra.createFromJson are skipped, so the extras list holds no null
        // entries.
        if (jsonObject.has("Extra")) {
            Extra extra ;
            for (int x = 0; x< jsonObject.getJSONArray("Extra").length(); x++) {
            	extra = Extra.createFromJson(jsonObject.getJSONArray("Extra").getJSONObject(x));
            	if (extra != null) {
            		extras.add(extra);
            	}
            }
        }
        
        return new HotelData (hotel,star,images, hotelsPackHours ,hotelsSearch ,roomTypes , services , extras) ;
	}

	/**
	 * Builds a map from pack key to a map of check-in time strings to a status, where 0 means
	 * available and -1 means unavailable. The server sends either an object keyed by pack or an
	 * array of time lists. The object form is tried first, and the array form is the fallback.
	 */
	public static CheckinHours getCheckinHoursFromJson(String response,
			Context context, ArrayList<Integer> distinctPacks) throws JSONException {
		
		// {"checkinTimes":{"3":{"1444":true,"1514":true,"1544":true,"1614":true,"1644":true,"1714":true,"1744":true,"1814":true,"1844":true,"1914":true,"1944":true,"2014":true,"2044":true,"2114":true,"2144":true,"2214":true,"2244":true,"2314":true,"2344":true,"0014":true,"0044":true,"0114":true,"0144":true,"0214":true,"0244":true,"0314":true,"0344":true,"0414":true,"0444":true,"0514":true,"0544":true,"0614":true,"0644":true,"0714":true}},"error":null}

		HashMap<String, HashMap<String, Integer>> packList = new HashMap<String, HashMap<String, Integer>>();
		JSONObject checkinTimes = null;
		JSONArray checkinTimesArray = null;
		JSONObject packs ;
		JSONArray times ;
		boolean isArray = false;
		Iterator<String> packsKeys = null;
		Iterator<String> timeKeys ;
		
		JSONObject result = getResponse(response);
		
		// If "checkinTimes" is not an object, getJSONObject throws and the array form is read
		// instead. If it is neither an object nor an array, the second lookup throws JSONException
		// out of the method.
		try {
			checkinTimes = result.getJSONObject("checkinTimes");
			packsKeys = checkinTimes.keys();
		} catch (JSONException e) {
			// is array?
			checkinTimesArray = result.getJSONArray("checkinTimes");
			isArray = true;
		}
		
        if (isArray) {
        	// In the array form, element i lists the available times of the i-th searched pack.
        	for (int i = 0; i < checkinTimesArray.length(); i++) {
        		
        		// The array form carries no per-time flag, so every listed time is stored as
        		// available, and unavailable times are simply absent.
        		HashMap<String, Integer> pack = new HashMap<String, Integer>();
        		times = checkinTimesArray.getJSONArray(i);
        		int j=0;
        		for (; j < times.length(); j++)   {
        			// 0 = available
        			pack.put(times.getString(j),0);
        		}
        		
        		// The key is the hour count of the i-th entry of distinctPacks, converted by
        		// GuiUtil.packHoursIdToHours. When distinctPacks is null or shorter than the
        		// array, the index itself is used; for example, a third time list with only two
        		// packs is stored under "2".
        		packList.put(distinctPacks != null && i < distinctPacks.size() ? String.valueOf(GuiUtil.packHoursIdToHours(distinctPacks.get(i))) : String.valueOf(i),pack);
        	}
			
		} else {
			// In the object form, each outer key names a pack and each inner key a time, with true
			// mapped to 0 and false to -1. From the sample above, pack "3" gets "1444" mapped to
			// 0.
			while (packsKeys.hasNext()){
				String key = packsKeys.next();
				
				packs = checkinTimes.getJSONObject(key);
				HashMap<String, Integer> pack = new HashMap<String, Integer>();
				
				timeKeys = packs.keys();
				
				while (timeKeys.hasNext()){
					
					String timeKey = timeKeys.next();
					
					pack.put(timeKey,packs.getBoolean(timeKey)?0:-1);
				}
				
				packList.put(key,pack);
				
				
			}
		}
        
		// distinctPacks is passed through unchanged, including when it is null.
		return new CheckinHours(distinctPacks,packList);
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. Each image is mapped by Gson and
	 * given the loading drawable as its list thumbnail, decoded again for every image.
	 */
	private static ArrayList<Image> getImagesFromJson(JSONArray jsonArray,Gson gson, Context context) throws JSONException {
		ArrayList<Image> images = null;
		JSONObject json;
		if (jsonArray!=null && jsonArray.length()!=0) {
			for (int i=0 ; i < jsonArray.length(); i++) {
				json = jsonArray.getJSONObject(i);
				Image image = gson.fromJson(json.toString(), Image.class);

				// set placeholder image for thumbnails
				BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
				// An inSampleSize of 4 decodes the placeholder at a quarter of its width and
				// height, which is one sixteenth of the pixels.
				bmFactoryOptions.inSampleSize = 4;					
				image.setHotelListThumb( BitmapFactory.decodeResource(context.getResources(), R.drawable.fotocarga , bmFactoryOptions));
				
				// The list is created only when the first image arrives, which is why an empty
				// input yields null.
				if (images == null) {
					images = new ArrayList<Image>();
				} 
				images.add(image);
			}
		}
		
		
		return images;
	}
	
	/**
	 * Expects a top-level JSON array and reads only element 0, so an empty array throws
	 * JSONException. Moment and each Group are mapped by Gson, then each group's GroupsMoment,
	 * Event and PackHour children are parsed separately and set on the group explicitly.
	 */
	public static PromosData getPromosFromJson(String response, Context context) throws JSONException {
		PromosData pd = new PromosData();
		JSONArray destacadosJsonArray = new JSONArray(response);
		
		Gson gson = new Gson();
		
			// Any elements after the first are ignored.
			JSONObject jsonObject = destacadosJsonArray.getJSONObject(0);
			//get Moments
			if (jsonObject.has("Moment")) {
				Moment moment = gson.fromJson(jsonObject.get("Moment").toString(), Moment.class);
				pd.setMoment(moment);
			}
			
			// Without a "Group" key, no groups list is ever set on the PromosData.
			if (jsonObject.has("Group")) {
				
				// get groups
				JSONArray jsonArray = jsonObject.getJSONArray("Group");
				ArrayList<GroupPromos> groups = new ArrayList<GroupPromos>();
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject groupJSON = jsonArray.getJSONObject(i);
                    GroupPromos group = gson.fromJson(groupJSON.toString(), GroupPromos.class);
                    
                    // group moment
                    if (groupJSON.has("GroupsMoment")) {
                        JSONObject groupsMomentJSON = groupJSON.getJSONObject("GroupsMoment");
                        GroupsMoment groupsMoment = gson.fromJson(groupsMomentJSON.toString(), GroupsMoment.class);
                        
                        group.setGroupsMoment(groupsMoment);                        
                    }
                    
                    // events
                    if (groupJSON.has("Event")) {
                    	ArrayList<Event> events = new ArrayList<Event>();
                    	
                    	JSONArray eventJSONArray = groupJSON.getJSONArray("Event");
	                    for (int j=0;j<eventJSONArray.length();j++){
	                    	Event event = gson.fromJson(eventJSONArray.get(j).toString(), Event.class);
	                    	events.add(event);
	                    }
	                    group.setEvents(events);
                    }
                    
                    // packHours
                    if (groupJSON.has("PackHour")) {
                    	ArrayList<PackHour> packHourList = new ArrayList<PackHour>();
                    	
                    	JSONArray packHourJSONArray = groupJSON.getJSONArray("PackHour");
	                    for (int j=0;j<packHourJSONArray.length();j++){
	                    	PackHour packHour = gson.fromJson(packHourJSONArray.get(j).toString(), PackHour.class);
	                    	packHourList.add(packHour);
	                    }
	                    group.setPackHours(packHourList);
                    }
                    groups.add(group);
                }
                
                pd.setGroupsList(groups);
                
			}
			
		
		
		return pd;
	}
	
	/**
	 * Walks the same layout as getPromosFromJson but builds GroupDestacados objects into a
	 * DestacadosData, so a change to that shared layout needs applying in both methods.
	 */
	public static DestacadosData getDestacadosFromJson(String response, Context context) throws JSONException {
		DestacadosData destacadosData = new DestacadosData();
		JSONArray destacadosJsonArray = new JSONArray(response);
		
		Gson gson = new Gson();
		
		JSONObject jsonObject = destacadosJsonArray.getJSONObject(0);
		//get Moments
		if (jsonObject.has("Moment")) {
			Moment moment = gson.fromJson(jsonObject.get("Moment").toString(), Moment.class);
			destacadosData.setMoment(moment);
		}
		
		if (jsonObject.has("Group")) {
			
			// get groups
			JSONArray jsonArray = jsonObject.getJSONArray("Group");
			ArrayList<GroupDestacados> groups = new ArrayList<GroupDestacados>();
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject groupJSON = jsonArray.getJSONObject(i);
                GroupDestacados group = gson.fromJson(groupJSON.toString(), GroupDestacados.class);
                
                // group moment
                if (groupJSON.has("GroupsMoment")) {
                    JSONObject groupsMomentJSON = groupJSON.getJSONObject("GroupsMoment");
                    GroupsMoment groupsMoment = gson.fromJson(groupsMomentJSON.toString(), GroupsMoment.class);
                    
                    group.setGroupsMoment(groupsMoment);                        
                }
                
                // events
                if (groupJSON.has("Event")) {
                	ArrayList<Event> events = new ArrayList<Event>();
                	
                	JSONArray eventJSONArray = groupJSON.getJSONArray("Event");
                    for (int j=0;j<eventJSONArray.length();j++){
                    	Event event = gson.fromJson(eventJSONArray.get(j).toString(), Event.class);
                    	events.add(event);
                    }
                    group.setEvents(events);
                }
                
                // packHours
                if (groupJSON.has("PackHour")) {
                	ArrayList<PackHour> packHourList = new ArrayList<PackHour>();
                	
                	JSONArray packHourJSONArray = groupJSON.getJSONArray("PackHour");
                    for (int j=0;j<packHourJSONArray.length();j++){
                    	PackHour packHour = gson.fromJson(packHourJSONArray.get(j).toString(), PackHour.class);
                    	packHourList.add(packHour);
                    }
                    group.setPackHours(packHourList);
                }
                groups.add(group);
            }
            
            destacadosData.setGroupsList(groups);
		}
            
		
		
		return destacadosData;
	}
	
	/**
	 * A "response" object lacking "Book" is treated as a failed booking, and the top-level
	 * "errorCode" string becomes the BookingException message. If errorCode is also missing,
	 * JSONException is thrown instead. On success, a non-null confirmation is stored in the
	 * HotelDataController singleton before it is returned.
	 */
	public static BookingConfirmation getBookingConfirmationFromJson(
			String response, Context context) throws Exception {
		JSONObject json = new JSONObject(response);
		
		JSONObject jObject = json.getJSONObject("response");
		if (!jObject.has("Book")) {
			throw new BookingException(json.getString("errorCode"));
		} else {
			BookingConfirmation bookingConfirmation = BookingConfirmation.createFromJson(jObject , context);
			if (bookingConfirmation != null) {
				HotelDataController.getInstance(context).setBookingConfirmation(bookingConfirmation);
			}
			return bookingConfirmation;
		}		
	}
	
	/**
	 * Hotels come first in the result and cities after them, each tagged by type; a response with
	 * neither key yields an empty list.
	 */
	public static ArrayList<AutoCompleteItem> getAutoCompleteListFromJson(
			String response, Context context) throws JSONException {
		AutoCompleteItem autoCompleteItem;
		ArrayList<AutoCompleteItem> autoCompleteItemList = new ArrayList<AutoCompleteItem>();
		JSONObject jsonObject = new JSONObject (response);
		Gson gson = new Gson();
		
		JSONArray jArray;
		if (jsonObject.has("Hotels")) {
			jArray = jsonObject.getJSONArray("Hotels");
			JSONObject jObject ;
			for (int i=0;i<jArray.length();i++) {
				jObject = jArray.getJSONObject(i);
				autoCompleteItem = gson.fromJson(jObject.toString(), AutoCompleteItem.class);
				// 1 = hotel
				autoCompleteItem.setType(1);
				autoCompleteItemList.add(autoCompleteItem);
			}
		}
		if (jsonObject.has("Cities")) {
			jArray = jsonObject.getJSONArray("Cities");
			JSONObject jObject ;
			for (int i=0;i<jArray.length();i++) {
				jObject = jArray.getJSONObject(i);
				autoCompleteItem = gson.fromJson(jObject.toString(), AutoCompleteItem.class);
				// 0 = city
				autoCompleteItem.setType(0);
				autoCompleteItemList.add(autoCompleteItem);
			}
		}
		return autoCompleteItemList;
		
		
	}
	
	/**
	 * Succeeds only when "response" has a "price" key and its "status" equals "success", in which
	 * case the result is whatever Code.createFromJson builds. Any other shape throws
	 * CodeVerificationException, carrying the server's "error" text when present and the localized
	 * server_error string otherwise. A price without a status throws JSONException.
	 */
	public static Code getCodeVerificationFromJson(String response, Context context) throws JsonSyntaxException, JSONException, CodeVerificationException {
		JSONObject json = new JSONObject (response);
		
		JSONObject jObject = json.getJSONObject("response");
		Code code = null;
		
		if (jObject.has("price")) {
			if (jObject.getString("status").equals("success")) {
				code = Code.createFromJson(jObject, context);
			} else {
				throw new CodeVerificationException(context.getString(R.string.server_error));
			}
		} else {
			if (jObject.has("error")) {
				throw new CodeVerificationException(jObject.getString("error"));
			} else {
				throw new CodeVerificationException(context.getString(R.string.server_error));
			}
		}
		return code;
	}
	
	/**
	 * Returns null rather than throwing when the top-level object has no "response" key.
	 */
	public static HotelCancellationPolicy getHotelCancellationPolicy (String response, Context context) throws JSONException {
		JSONObject json = new JSONObject (response);
		JSONObject jObject;
		HotelCancellationPolicy policy = null;
		if (json.has("response")) {
			jObject = json.getJSONObject("response");
			policy = HotelCancellationPolicy.createFromJson(jObject, context);
		}
		return policy;
	}
	
	/**
	 * Reads api_version and channel_id as strings and parses them with Integer.valueOf, so a
	 * non-numeric value throws NumberFormatException. Without a "response" key the method returns
	 * 0 and still sets the channel id to 1. WSController.setChannel_id is called whenever parsing
	 * gets that far.
	 */
	public static int getApiVersionFromJson(String response, Context context) throws JSONException {
		JSONObject json = new JSONObject (response);
		JSONObject jObject;
		int apiVersion = 0;
		int channel_id = 1;
		if (json.has("response")) {
			jObject = json.getJSONObject("response");
			apiVersion = Integer.valueOf(jObject.getString("api_version"));
			channel_id = Integer.valueOf(jObject.getString("channel_id"));
		}
		WSController.setChannel_id(channel_id);
		return apiVersion;
	}
}
