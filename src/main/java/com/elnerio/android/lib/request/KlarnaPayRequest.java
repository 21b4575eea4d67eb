/*
 * Registers the user and pays in one call with a fund source that carries a personal number, read
 * from the fund source stored under SELECTED_FUND_SOURCE. Unlike the other requests it passes a
 * caller-supplied app key to the RequestBase constructor. The reply comes through the plain send,
 * and its symmetric key, payment id, token and status are read the same way as in the other
 * add-user-and-pay requests.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.PreferenceStore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class KlarnaPayRequest extends RequestBase {
    public KlarnaPayRequest(Context context, String appKey, double amount,
	    String currencyCode, String trxGuid) {
	super(context, appKey);

	addSessionParams();

	addParam("amount", String.valueOf(amount));
	addParam("currencyCode", currencyCode);
	addParam("trxGUID", trxGuid);
	addDeviceParams();
	
	addUserParams();
	
	// The cast throws ClassCastException if a different kind of fund source is selected, and a
	// null selection throws NullPointerException on getPersonalNumber, both during construction.
	KlarnaFundSource fs = (KlarnaFundSource) BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
	// The personal number is added straight to params, after the device and user fields.
	params.add(new BasicNameValuePair("klarnaPno", fs.getPersonalNumber()));
    }
    
    @Override
    protected final String getOperation() {
	return "addUserAndKlarnaAndPay";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return parseResponse();
    }
    
    public final PaymentResult parseResponse() throws ApiException {
	JSONObject response = com.elnerio.android.lib.util.HttpClient.getInstance().send(params);
	PaymentResult result = new PaymentResult();

	try {
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser.parse(response);
	    
	    // A returned symmetric key overwrites the stored one, which later secure requests use to
	    // encrypt the app key.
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
