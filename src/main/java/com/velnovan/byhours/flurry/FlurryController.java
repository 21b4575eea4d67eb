/*
 * Sends analytics events to Flurry through static helpers. Each one builds a map of string
 * parameters under Spanish labels and calls FlurryAgent.logEvent. A completed booking logs its
 * extras as a separate event before the completion event. It also derives a booking window from
 * the booked date and entry time, measured from now. Search, share, visit and ZooZ-response events
 * are logged from the values callers pass, and visit events read the current origin from
 * LocalFragmentManager.
 */
package com.velnovan.byhours.flurry;

import android.content.Context;
import android.util.Log;

import com.velnovan.byhours.gui.utils.GuiUtil;
import com.velnovan.byhours.gui.utils.Utility;
import com.velnovan.byhours.local.LocalFragmentManager;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.Extra;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * When we require send some event to Flurry, we do it here.
 * */
public class FlurryController {

	/**
	 * Sent as is as event names; ZOOZ_RESPONSE ends with a space and USER_ENTER_IN begins with
	 * one, so the joined names read as separate words.
	 */
	private static final String RESULT_SEARCH = "Búsqueda con resultado";
	private static final String NO_RESULT_SEARCH = "Búsqueda sin resultado";
	private static final String BOOKING_SHARE_EVENT = "Reserva Compartida";
	private static final String BOOKING_COMPLETE_EVENT = "Reserva Completada";
	private static final String EXTRA_EVENT = "Extra Reservado";
	private static final String ZOOZ_RESPONSE = "Repuesta Zooz ";
	private static final String USER_ENTER_IN = " visitado";

	public static void bookingCompleteEvent(Context ctx, Book book) {
		Map<String, String> params = new HashMap<String, String>();
		// Worked out first, so a null or malformed entry time or date throws here before any event
		// is logged.
		String timeBetween = getTimeBetweenBookNow(book.getTimeEntry(),
				book.getMonth(), book.getDayOfMonth(), book.getYear());
		
		params.put("Origen", LocalFragmentManager.getInstance(ctx).getCurrentOrigin());
		params.put("Ciudad", book.getHotelData().getHotel().getCity());
		params.put("Pack de horas", book.getDuration() + "");
		params.put("Categoría", book.getHotelData().getStar().getList_name());
		params.put("Hora de reserva", book.getTimeEntry());
		params.put("Código Postal", book.getCustomer().getCp());
		params.put("Booking window", timeBetween);
		params.put("Usuario", book.getCustomer().getEmail());

		// Extras go to their own event, logged before the completion event and only when at least
		// one was selected.
		if (book.getSelectedExtras()!=null && !book.getSelectedExtras().isEmpty())
			extraEvent(ctx, book.getSelectedExtras());

		FlurryAgent.logEvent(BOOKING_COMPLETE_EVENT, params);
	}

	private static String getTimeBetweenBookNow(String hours, String month,
			String day, String year) {
		String result;
		// Expects "HH:mm"; for example "14:30" gives hour 14 and minute 30.
		String[] hourArray = hours.split(":");
		Calendar nowTime = Calendar.getInstance();
		Calendar bookTime = Calendar.getInstance();
		int monthInt = Utility.converMonthStringToInt(month);
		// This set overload leaves seconds and milliseconds at the current time's values, and the
		// converted month is used directly as Calendar's zero-based month field.
		bookTime.set(Integer.parseInt(year), monthInt, Integer.parseInt(day),
				Integer.parseInt(hourArray[0]), Integer.parseInt(hourArray[1]));

		// PeriodType.dayTime splits the gap into days and hours with no months or weeks. A booking
		// in the past gives negative fields and so takes the hours branch: exactly two days ago
		// gives days -2 and hours 0, reported as "0h".
		Period period = new Period(nowTime.getTimeInMillis(), bookTime
				.getTimeInMillis(), PeriodType.dayTime());
		// Under a day ahead reports the hours, e.g. "5h"; a booking 3 days 5 hours ahead reports
		// "3d".
		if (period.getDays() < 1)
			result = period.getHours() + "h";
		else
			result = period.getDays() + "d";
		return result;

	}

	public static void extraEvent(Context ctx, ArrayList<Extra> extras) {
		Map<String, String> params = new HashMap<String, String>();
		for (Extra extra : extras) {
			// Every extra's name goes under the one key, comma-separated.
			String names = params.get("Tipo de Extra");
			params.put("Tipo de Extra", names == null ? extra.getName() : names + "," + extra.getName());
		}
		FlurryAgent.logEvent(EXTRA_EVENT, params);
	}

	public static void bookingShareEvent(Context ctx, String priceOption) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Con/ Sin Precio", priceOption);
		FlurryAgent.logEvent(BOOKING_SHARE_EVENT, params);
	}

	/**
	 * Here-and-now searches record a fixed destination label and empty hours. Otherwise pack ids
	 * go through GuiUtil.packHoursIdToHours and are joined, so ids that map to 1 and 3 give "1,3",
	 * and a null list gives "".
	 */
	public static void ResultSearch(boolean hasResult, boolean isHereNow,
			String destination, ArrayList<Integer> packHours, String date,
			String time) {
		Map<String, String> params = new HashMap<String, String>();
		if (isHereNow) {
			params.put("Destino", "Aquí y ahora");
			params.put("Cuantas horas", "");
		} else {
			params.put("Destino", destination);
			String hours = "";
			if (packHours!=null){
			for (int i = 0; i < packHours.size(); i++) {
				int hour = GuiUtil.packHoursIdToHours(packHours.get(i));
				if (i == 0)
					hours = hours + hour;
				else
					hours = hours + "," + hour;
			}
			}
			params.put("Cuantas horas", hours);
		}
		params.put("Fecha", date);
		params.put("Hora", time);

		// The same parameters go to one of two event names, depending on whether the search found
		// results.
		if (!hasResult) {
			FlurryAgent.logEvent(NO_RESULT_SEARCH, params);
		} else {
			FlurryAgent.logEvent(RESULT_SEARCH, params);
		}
	}

	/**
	 * The event name is the given text plus " visitado", so "Perfil" is logged as "Perfil
	 * visitado".
	 */
	public static void userEnterIn(String enterIn) {
		Log.d("FlurryAgent", enterIn + USER_ENTER_IN);
		FlurryAgent.logEvent(enterIn + USER_ENTER_IN);

	}

	public static void userEnterIn(String enterIn, Context ctx) {
		Map<String, String> params = new HashMap<String, String>();
	
		String origin = LocalFragmentManager.getInstance(ctx).getCurrentOrigin();
		
		// With no origin the event is still logged, with an empty parameter map.
		if (origin!=null){
			params.put("Origen", origin);
			Log.d("FlurryAgent", enterIn + USER_ENTER_IN + " From: " + origin);
		}
		
		FlurryAgent.logEvent(enterIn + USER_ENTER_IN, params);

	}
	
	public static void userDo(String whatDo) {
		FlurryAgent.logEvent(whatDo);
	}

	public static void receivesZooZResponse(String response) {
		// Each distinct response text makes its own event name instead of a parameter value.
		FlurryAgent.logEvent(ZOOZ_RESPONSE + response);
	}

}
