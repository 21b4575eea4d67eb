/*
 * Charges a fund source the user already has, sending its id, the hashed pin, amount, currency and
 * transaction GUID over the secure channel. The fund source type is captured in the constructor
 * and later decides how the reply is read: the two e-wallet types get a payment subclass and copy
 * reply data onto the fund source stored under SELECTED_FUND_SOURCE, while other types get a plain
 * PaymentResult. The payment id, token and status are then read for every type, and the selected
 * fund source is updated last.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.QiwiFundSource;
import com.elnerio.android.lib.model.enums.FundSourceType;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoPayRequest extends RequestBase {
    /**
     * Taken from the fund source passed to the constructor, not from SELECTED_FUND_SOURCE, which
     * parseResponse reads separately.
     */
    private FundSourceType fundSourceType;
    
    public DoPayRequest(Context context, String pinCode, double amount,
	    String currencyCode, FundSource fs, String trxGuid) {
	super(context);
	
	addSessionParams();

	fundSourceType = fs.getType();
	// Only credit cards send a CVV; the cast relies on getType() returning CreditCard for
	// CreditCard instances.
	if (fundSourceType == FundSourceType.CreditCard) {
	    addParam("cvvNumber", ((CreditCard) fs).getCvv());
	}

	addParam("amount", String.valueOf(amount));
	addParam("currencyCode", currencyCode);
	addParam("trxGUID", trxGuid);
	// The pin is hashed before it enters params, so its typed value is not sent.
	addParam("pinCode", Crypto.hash(pinCode));

	addParam("fundSourceId", String.valueOf(fs.getFundSourceId()));
	// No user fields are added here; the saved fund source id identifies the payment option.
	addDeviceParams();
    }
    
    @Override
    protected final String getOperation() {
	return "doPay";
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
	
	// The fund source held in BaseRequest is the one updated with reply data, which may be a
	// different object from the one given to the constructor.
	FundSource fs = (FundSource) BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
	
	try {
	    JSONObject json = ResponseParser.parse(response);
	    
	    // e-wallet payments return extra data that is kept on both the result and the fund source
	    switch (fundSourceType) {
	        case Qiwi:
    		    // Replacing result here means the payment id, token and status read below land on
    		    // the subclass instance.
    		    result = new QiwiPayment();
    		    
    		    QiwiFundSource qiwi = (QiwiFundSource) fs;
    		    qiwi.update();
    		    
    		    // The reference id goes only to the fund source, while the redirect URL below goes
    		    // to both the result and the fund source.
    		    if (!json.isNull("referenceId")) {
    			String value = json.getString("referenceId");
    			if ( fs != null && fs instanceof QiwiFundSource ) {
    			    qiwi.setReferenceId(value);
    			}
    		    }
    		    
    		    if (!json.isNull("qiwiRedirectUrl")) {
    			String value = json.getString("qiwiRedirectUrl");
    			((QiwiPayment) result).setRedirectUrl(value);
    			if ( fs != null && fs instanceof QiwiFundSource ) {
    			    qiwi.setRedirectUrl(value);
    			}
    		    }
    		    
    		    break;
    		    
	        case Dwolla:
	        	result = new DwollaPayment();
	        	
	    	    DwollaFundSource dwolla = (DwollaFundSource) fs;
	    	    dwolla.update();
	    	    	    	    
	    	    // The checkout id is copied onto both the result and the fund source.
	    	    if (!json.isNull("checkoutId")) {
	    	    	String value = json.getString("checkoutId");
	    			((DwollaPayment) result).setCheckoutId(value);
	    			if ( fs != null && fs instanceof DwollaFundSource ) {
	    				dwolla.setCheckoutId(value);
	    			}
	    		}
	    		
	    		break;
	    		
    		// Other fund source types keep the plain PaymentResult created above.
    		default:
    		    break;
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
	    
	    // update() runs after every reply field has been copied, so the stored fund source
	    // reflects them.
	    fs.update();
	} catch (JSONException e) {
	    throw new ApiException(e.getMessage());
	}
	
	return result;
    }
}
