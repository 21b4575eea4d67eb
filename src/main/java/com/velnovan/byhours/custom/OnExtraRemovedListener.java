package com.velnovan.byhours.custom;

import com.velnovan.byhours.model.Extra;

/**
 * Callback for an extra being removed, with the price it had added to the total.
 */
public interface OnExtraRemovedListener {
	
	/**
	 * Notifies a given extra was disassociated with a user.
	 * @param extra The extra that was removed.
	 */
	public void OnExtraRemoved(Extra extra, float price);

}
