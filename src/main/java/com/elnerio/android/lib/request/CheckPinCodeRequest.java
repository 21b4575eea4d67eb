/*
 * Sends a hashed pin code to the server for checking over the secure channel, with the app key
 * encrypted under the stored symmetric key. The reply is not read; submit returns true whenever
 * sendSecure returns without throwing.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.PreferenceStore;

public final class CheckPinCodeRequest extends RequestBase {
    public CheckPinCodeRequest(Context context, String pinCode) {
	super(context);
	
	// Only Crypto.hash of the pin enters params; the typed pin itself is never sent.
	addParam("pinCode", Crypto.hash(pinCode));
    }
    
    @Override
    protected final String getOperation() {
	return "checkPinCode";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return submit();
    }

    public final Boolean submit() throws ApiException {
	String symmetricKey = PreferenceStore.get(context,
		PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
	String appKey = Crypto.encrypt(com.elnerio.android.lib.BaseRequest.getInstance()
		.getString("APP_KEY"), symmetricKey);

	com.elnerio.android.lib.util.HttpClient.getInstance().sendSecure(params, appKey, url);
	return true;
    }
}
