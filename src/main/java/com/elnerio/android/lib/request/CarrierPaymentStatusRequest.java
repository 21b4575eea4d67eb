/*
 * Polls the server for the status of a carrier-billed payment identified by its transaction GUID
 * and turns the reply into a PaymentResult. Besides the session, device and user fields it sends
 * the mobile operator's country, name and price level read from BaseRequest. The reply comes over
 * the plain send, and any symmetric key in it is saved for later secure requests.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.PreferenceStore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class CarrierPaymentStatusRequest extends RequestBase {
    public CarrierPaymentStatusRequest(Context context, String trxGuid) {
	super(context);
	
	addParam("trxGUID", trxGuid);
	addSessionParams();
	addDeviceParams();
	addUserParams();

	// These pairs are added straight to params rather than through addParam, and they come after
	// the device and user fields.
	params.add(new BasicNameValuePair("operatorCountry", BaseRequest.getInstance()
		.getString("MOBILE_OPERATOR_COUNTRY")));
	params.add(new BasicNameValuePair("operatorName", BaseRequest.getInstance().getString("MOBILE_OPERATOR_NAME")));
	params.add(new BasicNameValuePair("operatorPriceLevel", BaseRequest.getInstance()
		.getString("MOBILE_OPERATOR_PRICE_LEVEL")));
	// The pin code pair is sent with a null value.
	params.add(new BasicNameValuePair("pinCode", null));
    }
    
    @Override
    protected final String getOperation() {
	return "getPaymentStatusForCarrierBilling";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return parseResponse();
    }
    
    public final PaymentResult parseResponse() throws ApiException {
	JSONObject response = com.elnerio.android.lib.util.HttpClient.getInstance().send(params);
	PaymentResult result = new PaymentResult();

	try {
	    // A JSONException from any of the reads below is rethrown as ApiException carrying the
	    // same message.
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser.parse(response);
	    
	    if (!json.isNull("symmetricKey")) {
		String symmetricKey = json.getString("symmetricKey");
		PreferenceStore.put(context, PreferenceStore.PREFS_NAME,
			"SYMMETRIC_KEY", symmetricKey);
	    }
	    
	    if (!json.isNull("paymentId")) {
		result.setPaymentId(json.getString("paymentId"));
	    }
	    
	    if (!json.isNull("paymentToken")) {
		result.setPaymentToken(json.getString("paymentToken"));
	    }
	    
	    // Fields that are absent or null in the reply leave PaymentResult at its defaults.
	    if (!json.isNull("paymentStatus")) {
		result.setPaymentStatus(PaymentStatus.valueOf(json
			.getString("paymentStatus")));
	    }
	    
	} catch (JSONException e) {
	    throw new ApiException(e.getMessage());
	}

	return result;
    }
}
