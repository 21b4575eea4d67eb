/*
 * Declares one no-argument callback, onMapReleased, which carries no data to implementers.
 */
package com.velnovan.byhours.custom;

public interface OnMapReleasedListener {

	void onMapReleased();

}
