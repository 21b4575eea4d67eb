/*
 * Cancels the subscription held in BaseRequest and records the status the server sends back. The
 * subscription id is read from the shared subscription at construction, so a subscription must be
 * set before this request is built. The call goes through sendSecure with the app key encrypted
 * under the stored symmetric key, and a returned status is written onto the same shared
 * subscription object.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.enums.SubscriptionStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class CancelSubscriptionRequest extends RequestBase {
    public CancelSubscriptionRequest(Context context) {
	super(context);

	// If getSubscription() returns null, this throws NullPointerException in the constructor.
	addParam("subscriptionID", BaseRequest.getInstance().getSubscription().getSubscriptionId());
	addSessionParams();
	addDeviceParams();
	addUserParams();
    }

    @Override
    protected final String getOperation() {
	return "cancelSubscription";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return updateSubscription();
    }
    
    private Boolean updateSubscription() throws ApiException {
	String symmetricKey = PreferenceStore.get(context,
		PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
	String appKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"),
		symmetricKey);
	JSONObject response = HttpClient.getInstance().sendSecure(params, appKey, url);
	
	try {
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser
		    .parse(response);
	    
	    // When the reply has no status the shared subscription is left unchanged, yet the method
	    // still returns true.
	    if (!json.isNull("subscriptionStatus")) {
		ZooZSubscription subscription = 
		    BaseRequest.getInstance().getSubscription();
		// An unknown status name makes valueOf throw IllegalArgumentException, which passes
		// through uncaught.
		subscription.setSubscriptionStatus(SubscriptionStatus
			.valueOf(json.getString("subscriptionStatus")));
		BaseRequest.getInstance().setSubscription(subscription);
	    }
	    
	} catch (JSONException e) {
	    throw new ApiException(e.getMessage());
	}

	return true;
    }
}
