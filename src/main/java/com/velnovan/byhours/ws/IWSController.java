/*
 * Declares the operations the app performs against the booking web service: hotel search by
 * destination or by coordinates, hotel details and map markers, booking and its confirmation,
 * promotion codes, cancellation, featured and promotion listings, cancellation policy and sharing.
 * Every method takes an Android Context and declares a plain Exception, so callers can only handle
 * failures generically.
 */
package com.velnovan.byhours.ws;

import android.content.Context;

import com.velnovan.byhours.model.AutoCompleteItem;
import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;
import com.velnovan.byhours.model.Code;
import com.velnovan.byhours.model.DestacadosData;
import com.velnovan.byhours.model.Event;
import com.velnovan.byhours.model.HotelCancellationPolicy;
import com.velnovan.byhours.model.HotelData;
import com.velnovan.byhours.model.MyBook;
import com.velnovan.byhours.model.PromosData;
import com.velnovan.byhours.model.SearchModel;
import com.velnovan.byhours.model.SharedBook;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface IWSController {
	/**
	 * Destination searches take the pack hours as a list of Integer ids plus the chosen
	 * autocomplete item, while the coordinate-based variants take an int array and a latitude and
	 * longitude instead.
	 */
	public ArrayList<HotelData> requestWSSearch (Context context ,String destination , ArrayList<Integer> hoursPackList , String date, String time, AutoCompleteItem autoCompleteItem) throws Exception;
	public ArrayList<HotelData> search (Context context ,String destination , ArrayList<Integer> hoursPackList , String date, String time, AutoCompleteItem autoCompleteItem) throws Exception;
	public ArrayList<HotelData> requestWSSearchHereNow (Context context ,double latitude , double longitude , int[] hoursPackList , String date, String time) throws Exception;
	public ArrayList<HotelData> searchHereNow (Context context , double latitude , double longitude , int[] hoursPackList , String date, String time) throws Exception;
	public HotelData getHotelDetails(Context ctx ,SearchModel search) throws Exception;
	/**
	 * Markers are fetched around a LatLng within a radius given in meters, returning HotelData
	 * items rather than map objects.
	 */
	public ArrayList<HotelData> retrieveHotelsMarkers(Context context ,LatLng location , double radiusInMeters) throws Exception ;
	/**
	 * The three booking calls share one Book argument and each return a BookingConfirmation; the
	 * interface itself fixes no order between them.
	 */
	public BookingConfirmation bookRequest (Context context , Book bookInfo) throws Exception;
	public BookingConfirmation requestFinalConfirmation(Context context , Book bookInfo) throws Exception;
	public BookingConfirmation confirmBooking(Context context , Book bookInfo) throws Exception;
	public ArrayList<AutoCompleteItem> retrieveAutoCompleteList (Context context) throws Exception ;
	/**
	 * A promotion code is checked with a string array of parameters alongside the booking, and the
	 * result is a Code.
	 */
	public Code verifyCodPromo (Context context , String[] codeArrayParams , Book bookInfo) throws Exception ;
	public String cancelBook (Context context , MyBook bookInfo) throws Exception;
	public DestacadosData retrieveDestacados (Context context) throws Exception;
	public PromosData retrievePromos (Context context) throws Exception;
	/**
	 * Both listing searches take the selected Event, a location string and the current
	 * SearchModel, and return hotels in the same HotelData form as the ordinary search.
	 */
	public ArrayList<HotelData> searchDestacados (Context context, Event event, String location, SearchModel search) throws Exception;
	public ArrayList<HotelData> searchPromos (Context context, Event event, String location, SearchModel search) throws Exception;
	public HotelCancellationPolicy searchHotelCancellationPolicy(Context context, Book bookInfo, int roomTypeId) throws Exception;
	public boolean shareBook (Context context , SharedBook bookInfo) throws Exception;
}
