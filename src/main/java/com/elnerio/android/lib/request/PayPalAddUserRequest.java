/*
 * Registers the user with a web-wallet fund source and returns the preapproval key from the reply.
 * A transaction GUID is created and stored in BaseRequest only when none is there, so repeated
 * requests in one flow reuse it. The reply, sent over the plain send, supplies the symmetric key,
 * which is saved, and the fund source id, preapproval key and account email, which are written
 * onto the fund source stored under SELECTED_FUND_SOURCE before update() is called.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.StringUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalAddUserRequest extends RequestBase {
    public PayPalAddUserRequest(Context context) {
	super(context);

	addSessionParams();
	
	// A new random UUID is stored only when StringUtils.isEmpty reports no GUID; an existing GUID
	// is kept.
	if (StringUtils.isEmpty(BaseRequest.getInstance().getString("TRX_GUID"))) {
	    BaseRequest.getInstance().putString("TRX_GUID", UUID.randomUUID().toString());
	}
	
	addParam("trxGUID", BaseRequest.getInstance().getString("TRX_GUID"));
	addUserParams();
    }
    
    @Override
    protected final String getOperation() {
	return "addUserAndPayPal";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return parseResponse();
    }

    public final String parseResponse() throws ApiException {
	JSONObject response = com.elnerio.android.lib.util.HttpClient.getInstance().send(params);
	String rval = null;
	
	// The selected fund source is read before parsing, and each reply field below changes it only
	// when present.
	PayPalFundSource fundSource = (PayPalFundSource) BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
	try {
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser.parse(response);
	    if (!json.isNull("symmetricKey")) {
		String symmetricKey = json.getString("symmetricKey");
		PreferenceStore.put(context, PreferenceStore.PREFS_NAME,
			"SYMMETRIC_KEY", symmetricKey);
	    }
	    
	    if (!json.isNull("fundSourceId")) {
		fundSource.setFundSourceId(json.getInt("fundSourceId"));
	    }
	    
	    if (!json.isNull("preapprovalKey")) {
		// rval stays null when the reply has no preapproval key, so the caller gets null back.
		rval = json.getString("preapprovalKey");
		fundSource.setPreapprovalKey(rval);
	    }
	    
	    if (!json.isNull("accountEmail")) {
		fundSource.setAccountEmail(json.getString("accountEmail"));
	    }
	    
	    fundSource.update();
	    
	} catch (JSONException e) {
	    throw new ApiException(e.getMessage());
	}

	return rval;
    }
}
