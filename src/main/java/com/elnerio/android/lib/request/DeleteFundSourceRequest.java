/*
 * Deletes a saved fund source by id over the secure channel, with the app key encrypted under the
 * symmetric key stored by an earlier add-user request.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;

public final class DeleteFundSourceRequest extends RequestBase {
    public DeleteFundSourceRequest(Context context, int fundSourceId) {
	super(context);

	// Only the fund source id is sent; no session, device or user fields are added.
	addParam("fundSourceId", String.valueOf(fundSourceId));
    }

    @Override
    protected final String getOperation() {
	return "deleteFundSource";
    }
    
    @Override
    public final Object execute() throws ApiException {
	String symmetricKey = PreferenceStore.get(context,
		PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
	String appKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"),
		symmetricKey);

	HttpClient.getInstance().sendSecure(params, appKey, url);

	// Returns null because the reply is not read, so only ApiException reports failure.
	return null;
    }
}
