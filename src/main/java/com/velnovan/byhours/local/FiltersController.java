/*
 * Holds spa, wifi, parking and pool filter switches behind a lazily created instance. The flags
 * are static, so every instance, even one held from before reset, reads and writes the same
 * values; reset sets all four to false and drops the instance so the next getInstance builds a new
 * one.
 */
package com.velnovan.byhours.local;

public class FiltersController {

	private static FiltersController instance = null;
	
	private static boolean onSpa = false;
	private static boolean onWifi = false;
	private static boolean onParking = false;
	private static boolean onPiscina = false;
		
	
	public static FiltersController getInstance() {
		if (instance == null) {			
			instance = new FiltersController();
		}
		return instance;
	}
	
	public void reset() {
		instance = null;
		onSpa = false;
		onWifi = false;
		onParking = false;
		onPiscina = false;
	}

	public boolean getSpa() {
		return onSpa;
	}

	public void setSpa(boolean pStatus) {
		onSpa = pStatus;
	}
	
	public boolean getWifi() {
		return onWifi;
	}

	public void setWifi(boolean pStatus) {
		onWifi = pStatus;
	}
	
	public boolean getParking() {
		return onParking;
	}

	public void setParking(boolean pStatus) {
		onParking = pStatus;
	}
	
	public boolean getPool() {
		return onPiscina;
	}

	public void setPool(boolean pStatus) {
		onPiscina = pStatus;
	}
	
}
