/*
 * Polls the server for the status of an e-wallet payment identified by its transaction GUID, over
 * the secure channel with the app key encrypted under the stored symmetric key. Only paymentStatus
 * is read from the reply, so the returned PaymentResult carries no payment id or token.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class EWalletPaymentStatusRequest extends RequestBase {
    public EWalletPaymentStatusRequest(Context context, String trxGuid) {
	super(context);

	addParam("trxGUID", trxGuid);
	addSessionParams();
	addDeviceParams();
	addUserParams();
    }

    @Override
    protected final String getOperation() {
	return "getPaymentStatusForEWallet";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return parseResponse();
    }
    
    public final PaymentResult parseResponse() throws ApiException {
	String symmetricKey = PreferenceStore.get(context,
		PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
	String appKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"),
		symmetricKey);
	JSONObject response = HttpClient.getInstance().sendSecure(params, appKey, url);
	PaymentResult result = new PaymentResult();

	try {
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser
		    .parse(response);
	    
	    // A missing or null status leaves the result's status at its default; an unknown name
	    // makes valueOf throw IllegalArgumentException, which is not wrapped.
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
