package com.velnovan.byhours.custom;

import com.velnovan.byhours.model.Extra;

/**
 * Callback for extras being added and for the resulting price change.
 */
public interface OnExtraAddedListener {
	
	/**
	 * Notifies a given extra was associated with a user.
	 * @param extra The extra that was added.
	 */
	public void OnExtraAdded(Extra extra);
	
	/**
	 * Reports a step in an extra's amount: operation PLUS adds its unit price, MINUS takes it off.
	 */
	public void onPriceChanged(int operation, float price);

}
