package com.elnerio.android.lib.request;

import android.content.Context;
import android.os.Build;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One call to the payment server. It is named by its operation (plain calls) or its action
 * (signed calls), sent first in its parameters; url is the server's address, a setting of the
 * host app (string zooz_server_url).
 */
public abstract class RequestBase {
    protected Context context;
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected String url;
    private String appKey;

    public RequestBase(Context context) {
        // Uses the checkout's app key as held by the shared BaseRequest.
        this(context, BaseRequest.getInstance().getString("APP_KEY"));
    }

    /**
     * Calls the server for the given app key in place of the checkout's.
     */
    public RequestBase(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        // Read here, so the context must be live when the request is built.
        this.url = context.getString(R.string.server_url);
        // This runs inside the constructor. Subclass overrides run before the subclass's own
        // fields are set, so they must return constants.
        if (getOperation() != null) {
            // Operation and action, when present, are the first pairs, so the signature covers
            // them too.
            addParam("operation", getOperation());
        }
        if (getAction() != null) {
            addParam("action", getAction());
        }
    }

    protected String getOperation() {
        return null;
    }

    protected String getAction() {
        return null;
    }

    public abstract Object execute() throws ApiException;

    /**
     * Pairs keep the order they were added in. The signature hashes them in that order.
     */
    protected final void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * The checkout this call belongs to: app key, invoice (the host's order reference), sandbox.
     */
    protected final void addSessionParams() {
        BaseRequest request = BaseRequest.getInstance();
        addParam("appKey", appKey);
        // With no invoice the name still goes out, sent as "invoiceNumber=" with nothing after it.
        addParam("invoiceNumber", request.getInvoice() == null ? null : request.getInvoice().getInvoiceNumber());
        addParam("isSandbox", String.valueOf(request.getBoolean("IS_SANDBOX")));
    }

    protected final void addDeviceParams() {
        addParam("udid", BaseRequest.getInstance().getUdid(context));
        addParam("deviceModel", Build.MODEL);
        addParam("osVersion", Build.VERSION.RELEASE);
        addParam("locale", Locale.getDefault().toString());
    }

    /**
     * Each contact field goes under its own key. With no contact info, nothing is added.
     */
    protected final void addUserParams() {
        ContactInfo contactInfo = BaseRequest.getInstance().getContactInfo();
        if (contactInfo != null) {
            for (Map.Entry<String, String> entry : contactInfo.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Signs the parameters added so far with the app key.
     */
    protected final void addSignature() {
        // Pairs a=1 and b=2 give the text "a=1&b=2&", followed by the app key. Pairs added after
        // this call are not covered, so it must come last.
        StringBuilder signed = new StringBuilder();
        for (NameValuePair pair : params) {
            signed.append(pair.getName()).append('=').append(pair.getValue()).append('&');
        }
        addParam("signature", Crypto.hash(signed.append(appKey).toString()));
    }
}
