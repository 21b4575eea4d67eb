/*
 * Opens an e-wallet payment for a chosen fund source type and maps the reply into a payment result
 * and the selected fund source. The constructor makes sure a shared transaction GUID exists,
 * creating a random UUID only when none is stored, so later requests reuse the same id. It then
 * adds the shared amount and currency, the GUID, the option name and the device, user and
 * signature params. processPaymentResponse sends the params without an encrypted app key and
 * stores any returned symmetric key. For the Qiwi and Dwolla types it builds a type-specific
 * result and copies the reply's ids into both that result and the SELECTED_FUND_SOURCE object.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.QiwiFundSource;
import com.elnerio.android.lib.model.enums.FundSourceType;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ResponseParser;
import com.elnerio.android.lib.util.StringUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an account open payment request 
 *
 */
public final class EWalletOpenPayment extends RequestBase{
	
	/**
	 * Picks which branch of the response switch runs.
	 */
	private FundSourceType paymentType;

	public EWalletOpenPayment(Context context, FundSourceType fundSourceType) {
		super(context);
		// StringUtils.isEmpty treats a missing GUID like an empty one; a GUID that is already
		// stored is never replaced here.
		if (StringUtils.isEmpty(BaseRequest.getInstance().getString("TRX_GUID"))) {
        	BaseRequest.getInstance().put("TRX_GUID", UUID.randomUUID().toString());
        }
		String trxGuid = BaseRequest.getInstance().getString("TRX_GUID");
		paymentType = fundSourceType;
		addParam("amount",BaseRequest.getInstance().getString("PAY_AMOUNT"));
        addParam("currencyCode",BaseRequest.getInstance().getString("CURRENCY_CODE"));
        addParam("trxGUID",trxGuid);
        // The enum constant name is sent, so the Dwolla type is sent as "Dwolla".
        addParam("paymentOption", fundSourceType.name());
		addDeviceParams();
		addUserParams();
		addSignature();
	}

	@Override
	protected final String getAction() {
		return "addEWalletAndOpenPayment";
	}

	@Override
	public final Object execute() throws ApiException {
		return processPaymentResponse();
	}
	
	public final PaymentResult processPaymentResponse() throws ApiException{
		// Uses the send overload that takes only the params, with no encrypted app key or url.
		JSONObject response = HttpClient.getInstance().send(params);
		PaymentResult result = new PaymentResult();
		// The selected fund source is read from shared state before parsing; a stored object that
		// is not a FundSource fails the cast.
		FundSource fundSource = (FundSource)BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
		
		try{
			JSONObject json = ResponseParser.parse(response);
			if(!json.isNull("symmetricKey")) {
				String key = json.getString("symmetricKey");
				PreferenceStore.put(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY", key);	
			}

			// Qiwi and Dwolla swap in the QiwiPayment or DwollaPayment subclass; any other type
			// keeps the plain PaymentResult created above.
			switch(paymentType){
				case Qiwi:
					result = new QiwiPayment();
					((QiwiFundSource)fundSource).clearPending();
					
					if(!json.isNull("referenceId")) {
						String referenceId = json.getString("referenceId");
						if(fundSource != null && fundSource instanceof QiwiFundSource) {
							((QiwiFundSource)fundSource).setReferenceId(referenceId);
						}
					}
					if(!json.isNull("qiwiRedirectUrl")) {
						String redirectUrl = json.getString("qiwiRedirectUrl");
						((QiwiPayment)result).setRedirectUrl(redirectUrl);
						if(fundSource != null && fundSource instanceof QiwiFundSource) {
							((QiwiFundSource)fundSource).setRedirectUrl(redirectUrl);
						}
					}
					break;
				
				case Dwolla:
					result = new DwollaPayment();
					((DwollaFundSource)fundSource).clearPending();
					
					if(!json.isNull("checkoutId")) {
						String checkoutId = json.getString("checkoutId");
						((DwollaPayment)result).setCheckoutId(checkoutId);
						if(fundSource != null && fundSource instanceof DwollaFundSource) {
							((DwollaFundSource)fundSource).setCheckoutId(checkoutId);
						}
					}
					break;
					
				default:
					break;
			}
			
			// The fund source id is applied only to Dwolla or Qiwi fund sources.
			if(!json.isNull("fundSourceId")) {
				int fundSourceId = json.getInt("fundSourceId");
				if(fundSource != null && (fundSource instanceof DwollaFundSource || fundSource instanceof QiwiFundSource) ) {
					fundSource.setFundSourceId(fundSourceId);
				}
			}
			
			// The status goes on whichever result object the switch left in place.
			if(!json.isNull("paymentStatus")) {
				result.setPaymentStatus(PaymentStatus.valueOf(json.getString("paymentStatus")));
			}
			
			fundSource.clearPending();
		}catch(JSONException e){
			// Only the JSON error message is kept in the ApiException.
			throw new ApiException(e.getMessage());
		}
		
		return result;
	}

}
