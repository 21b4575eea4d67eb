package com.velnovan.byhours.gui.utils;

/**
 * Process-wide holder of where the current search started (home, here and now, around me,
 * featured...), reported with each booking.
 */
public class OriginHelper {

	private static OriginHelper instance;
	private String origin;

	/**
	 * Created on the first call and kept for the process; origin is null until it is set.
	 */
	public static OriginHelper getInstance() {
		if (instance == null) {
			instance = new OriginHelper();
		}
		return instance;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
