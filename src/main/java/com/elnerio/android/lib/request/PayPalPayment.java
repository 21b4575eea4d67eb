/*
 * Sends a request that adds a PayPal fund source and copies the preapproval key, fund source id
 * and account email from the reply into the selected fund source. Nothing beyond what RequestBase
 * sets up is added as params. The app key is encrypted under the stored symmetric key, and the
 * method returns the preapproval key or null when the reply has none.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an PayPal payment request
 *
 */
public final class PayPalPayment extends RequestBase{

	/**
	 * Adds no params of its own.
	 */
	public PayPalPayment(Context context) {
		super(context);
		
	}

	@Override
	protected final String getAction() {
		return "addPayPal";
	}

	@Override
	public final Object execute() throws ApiException {
		return processPayPalResponse();
	}
	
	public final String processPayPalResponse() throws ApiException{
		
		String symmetricKey = PreferenceStore.get(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"), symmetricKey);
		
		// Stays null unless the reply carries a non-null preapprovalKey.
		String preapprovalKey = null;
		
		JSONObject response = HttpClient.getInstance().send(params,encryptedAppKey,url);
		FundSource fundSource = (FundSource)BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
		// The selected fund source must be a PayPalFundSource, or this cast throws
		// ClassCastException.
		PayPalFundSource payPalFS = (PayPalFundSource)fundSource;
		
		try{
			JSONObject json = ResponseParser.parse(response);
			if(!json.isNull("preapprovalKey")) {
				preapprovalKey = json.getString("preapprovalKey");
				payPalFS.setPreapprovalKey(preapprovalKey);
			}
			
			// Fields absent from the reply leave the fund source's earlier values in place.
			if(!json.isNull("fundSourceId")) {
				payPalFS.setFundSourceId(json.getInt("fundSourceId"));
			}
			
			if(!json.isNull("accountEmail")) {
				payPalFS.setAccountEmail(json.getString("accountEmail"));
			}
			
			fundSource.clearPending();
			
		}catch(JSONException e){
			throw new ApiException(e.getMessage());
		}
		
		return preapprovalKey;
	}

}
