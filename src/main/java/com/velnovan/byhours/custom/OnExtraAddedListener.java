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
	 * Reports the day count and the total cost of extras after a change.
	 */
	public void onPriceChanged(int days, float extrasCost);

}
