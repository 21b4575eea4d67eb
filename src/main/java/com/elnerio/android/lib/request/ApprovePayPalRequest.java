/*
 * Asks the server to approve an existing fund source by its id over the secure channel. The app
 * key from BaseRequest is encrypted with the symmetric key stored by an earlier add-user request
 * before sending.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;

public final class ApprovePayPalRequest extends RequestBase {
    public ApprovePayPalRequest(Context context, int fundSourceId) {
	super(context);
	
	addParam("fundSourceId", String.valueOf(fundSourceId));
    }
    
    @Override
    protected final String getOperation() {
	return "approvePayPal";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return submit();
    }

    public final PaymentResult submit() throws ApiException {
	String symmetricKey = PreferenceStore.get(context,
		PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
	String appKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"),
		symmetricKey);

	// The reply is not read, so submit returns null whatever the server sends back; failure shows
	// only as ApiException.
	HttpClient.getInstance().sendSecure(params, appKey, url);

	return null;
    }
}
