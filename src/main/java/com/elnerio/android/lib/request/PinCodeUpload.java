/*
 * Sends a pin code to the addPinCodeToDevice action with the app key encrypted under the stored
 * symmetric key, ignores the reply and returns null.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;

/**
 * Adds a pincode to a device
 *
 */
public final class PinCodeUpload extends RequestBase{

	public PinCodeUpload(Context context, String pinCode) {
		super(context);
		// The pin code is added as passed in, without Crypto.hash.
		addParam("pinCode", pinCode);
	}

	@Override
	protected final String getAction() {
		return "addPinCodeToDevice";
	}

	@Override
	public final Object execute() throws ApiException {
		// The key is read when execute runs, so one stored by an earlier reply is used.
		String symmetricKey = PreferenceStore.get(context,PreferenceStore.PREFS_NAME,"SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"),symmetricKey);
	
		//Send the request
		HttpClient.getInstance().send(params, encryptedAppKey, url);
		return null;
	}

}
