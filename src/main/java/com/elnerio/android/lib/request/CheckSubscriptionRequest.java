/*
 * Asks the server for the current status of the subscription held in BaseRequest and stores any
 * returned status on that shared object. The id is taken at construction, so the subscription must
 * exist before the request is built; the call goes through sendSecure using the app key encrypted
 * with the stored symmetric key.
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

public final class CheckSubscriptionRequest extends RequestBase {
    public CheckSubscriptionRequest(Context context) {
	super(context);

	// If getSubscription() returns null, this throws NullPointerException in the constructor.
	addParam("subscriptionID", BaseRequest.getInstance().getSubscription().getSubscriptionId());
	addSessionParams();
	addDeviceParams();
	addUserParams();
    }

    @Override
    protected final String getOperation() {
	return "checkSubscription";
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
	    
	    // A reply without a status leaves the shared subscription unchanged, and the method still
	    // returns true.
	    if (!json.isNull("subscriptionStatus")) {
		ZooZSubscription subscription = 
		    BaseRequest.getInstance().getSubscription();
		// valueOf throws IllegalArgumentException for an unknown status name, which is not wrapped
		// in ApiException.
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
