package com.velnovan.byhours.gui.utils;

public class Utility {

	private static final String[] MONTHS_ES = { "ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO", "SEP", "OCT", "NOV", "DIC" };
	private static final String[] MONTHS_EN = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Turns a Spanish or English three-letter month ("ENE", "JAN") into its 0-based number, as
	 * Calendar counts months; -1 for any other text.
	 */
	public static int converMonthStringToInt(String month) {
		// Both arrays use the same index per month, so either language matches. Case is ignored,
		// and null matches nothing and gives -1.
		for (int i = 0; i < 12; i++) {
			if (MONTHS_ES[i].equalsIgnoreCase(month) || MONTHS_EN[i].equalsIgnoreCase(month)) {
				return i;
			}
		}
		return -1;
	}
}
