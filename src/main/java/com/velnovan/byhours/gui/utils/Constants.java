/*
 * Integer codes and strings that other classes switch on or compare against: hour packs, plus and
 * minus, side menu tabs, terms pages, origin codes and labels, and delete-book keys. Values repeat
 * across groups, so a number only has meaning within its group.
 */
package com.velnovan.byhours.gui.utils;

public class Constants {
	
	//Hour packs constants
	public static final int THREE_HOURS_PACK = 1;
	public static final int SIX_HOURS_PACK = 2;
	public static final int TWELVE_HOURS_PACK = 3;
	public static final int TWENTY_FOUR_HOURS_PACK = 4;
	public static final int THIRTY_SIX_HOURS_PACK = 5;
	public static final int FOURTY_EIGHT_HOURS_PACK = 6;
	
	public static final int PLUS = 0;
	public static final int MINUS = 1;
	
	//Search Type
	public static final int ORGANIC_SEARCH = 3;
	
	//Side Menu
	public static final int CURRENT = -1;
	/**
	 * LocalFragmentManager stores codes from HOME on as its current tab; CURRENT (-1) is only a
	 * request for that stored tab and is resolved in getFragmentStack.
	 */
	public static final int HOME = 0;
	public static final int DESTACADOS = 1;
	public static final int EMMA = 2;
	public static final int AROUND_ME = 3;
	public static final int MY_BOOKS = 4;
		
	public static final int MY_DATA = 5;
	public static final int CURRENCY = 6;
	public static final int ABOUT = 7;
	public static final int FAQ = 8;	
	public static final int HELP = 9;
	
	//Terms and Politics
	public static final int TERMS = 0;
	public static final int POLITICS = 1;
	
	// Origins
	public static final int HERE_AND_NOW = 3;
	/**
	 * PROMOS is 2, the same as EMMA, so the tab switches that test PROMOS pick the data of tab 2.
	 */
	public static final int PROMOS = 2;
	
	/**
	 * getCurrentOrigin appends detailsOrigin only to DESTACADOS_ORIGIN and PROMOS_ORIGIN.
	 */
	public static final String DESTACADOS_ORIGIN = "Destacados";
	public static final String EMMA_ORIGIN = "Emma";
	public static final String AROUND_ME_ORIGIN = "Around Me";
	public static final String ORGANIC_SEARCH_ORIGIN = "Organic Search";
	public static final String HERE_AND_NOW_ORIGIN = "Here and Now";
	public static final String PROMOS_ORIGIN = "Promos";
	
	// Delete Book
	public static final String KO_DELETE_BOOK_1 = "KO_DELETE_BOOK_1";
	public static final String KO_DELETE_BOOK_2 = "KO_DELETE_BOOK_2";
	public static final String KO_DELETE_BOOK_3 = "KO_DELETE_BOOK_3";
	public static final String OK_DELETE_BOOK = "OK_DELETE_BOOK";
}
