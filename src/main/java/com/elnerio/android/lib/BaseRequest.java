/*
 * Holds the state of one checkout as a lazily created, process-wide instance: a string-keyed map
 * for loose flags and values, typed fields for the request, settings, invoice, subscription and
 * contact data, and a list of items. Screens write into it as checkout proceeds. At the end,
 * finish reads SELECTED_FUND_SOURCE, IS_AUTHORIZE and CALLBACK_ACTION from the map and builds the
 * result Intent for the checkout activity. getUdid works out a device identifier once and caches
 * it in the same map, so clear() also makes it be worked out again.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnerio.android.lib.util.LocalizedStrings;
import com.elnerio.android.lib.util.StringUtils;
import com.elnerio.android.lib.util.ActivityHolder;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.CheckoutInfo;
import com.elnerio.android.lib.model.CardPayment;
import com.elnerio.android.lib.model.CheckoutDetails;
import com.elnerio.android.lib.model.PaymentMethod;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentRequest;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.CheckoutSettings;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.enums.PaymentStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseRequest {
    private static BaseRequest instance = null;
    private static final String TAG = BaseRequest.class.getSimpleName();
    private TelephonyManager telephonyManager;
    private PaymentRequest request;
    private CheckoutSettings settings;
    private ContactInfo contactInfo;
    private CheckoutDetails details;
    /**
     * Values are stored as given and read back through getString, which turns them into text, so
     * getBoolean and getDouble parse that text and do not cast.
     */
    private Map values = new HashMap();
    private List items = new ArrayList();
    private ZooZInvoice invoice = null;
    private CheckoutInfo info = null;
    private ZooZSubscription subscription = null;

    private BaseRequest() {
        // Seeds FORCE_EXIT so it reads false before any error. After clear() the key is gone, but
        // getBoolean still gives false because parseBoolean(null) is false.
        this.values.put("FORCE_EXIT", false);
        // Stays null until setTelephonyManager is called, and getUdid then skips the telephony
        // step.
        this.telephonyManager = null;
    }

    // Placeholder or shared identifiers that do not identify a single device.
    private static boolean isBlacklistedId(String id) {
        return id.equals("000000000000000") || id.equals("9774d56d682e549c") || id.equals("358673013795895");
    }

    /**
     * Tries three sources in order: the telephony device id, then ANDROID_ID, then
     * PreferenceStore. It moves on when a source gives an empty or placeholder id, and caches the
     * result under UDID. If every source gives null, null is cached, which reads as absent, so the
     * next call searches again.
     */
    public final String getUdid(Context context) {
        String udid = getString("UDID");
        if (udid == null) {
            String id = null;
            if (this.telephonyManager != null) {
                try {
                    id = this.telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // A missing phone permission forces an exit and shows an error. Here context
                    // must be a CheckoutActivity or the cast throws. id stays null, so the
                    // fallbacks still run.
                    put("FORCE_EXIT", true);
                    ((CheckoutActivity) context).showError(LocalizedStrings.get(R.string.missing_permission) + "READ_PHONE_STATE" + LocalizedStrings.get(R.string.missing_premission_instructions));
                }
            }
            if (StringUtils.isEmpty(id) || isBlacklistedId(id)) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (StringUtils.isEmpty(id) || isBlacklistedId(id)) {
                id = PreferenceStore.getStoredId(context);
            }
            put("UDID", id);
            return id;
        }
        return udid;
    }

    public static BaseRequest getInstance() {
        if (instance == null) {
            instance = new BaseRequest();
        }
        return instance;
    }

    /**
     * Both "iw" and "he" are checked because Java locales may report Hebrew under either code.
     */
    public static boolean isRtl() {
        return Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("iw") || Locale.getDefault().getLanguage().equals("he");
    }

    /**
     * contactInfo, details and telephonyManager survive a clear. items is emptied in place, so a
     * list the caller handed to setItems is emptied too.
     */
    public final void clear() {
        this.values.clear();
        this.items.clear();
        this.request = null;
        this.settings = null;
        this.invoice = null;
        this.info = null;
        this.subscription = null;
    }

    /**
     * True only for the text "true" in any case. A missing key or any other value gives false.
     */
    public final boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public final Object get(String key) {
        return this.values.get(key);
    }

    public final ContactInfo getContactInfo() {
        return this.contactInfo;
    }

    public final CheckoutDetails getDetails() {
        return this.details;
    }

    /**
     * A missing key reaches parseDouble(null) and throws NullPointerException. Non-numeric text
     * throws NumberFormatException.
     */
    public final double getDouble(String key) {
        return Double.parseDouble(getString(key));
    }

    public final ZooZInvoice getInvoice() {
        return this.invoice;
    }

    public final CheckoutInfo getInfo() {
        return this.info;
    }

    public final PaymentRequest getRequest() {
        return this.request;
    }

    public final CheckoutSettings getSettings() {
        return this.settings;
    }

    public final ZooZSubscription getSubscription() {
        return this.subscription;
    }

    public final TelephonyManager getTelephonyManager() {
        return this.telephonyManager;
    }

    /**
     * Non-string values go through String.valueOf, so Boolean.TRUE comes back as "true" and a
     * Double 9.5 as "9.5".
     */
    public final String getString(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    public final void put(String key, Object value) {
        this.values.put(key, value);
    }

    public final void putString(String key, String value) {
        put(key, value);
    }

    public final void setPaymentResult(PaymentResult paymentResult) {
        put("PAYMENT_RESULT", paymentResult);
    }

    /**
     * The payer's open session with the server (saved fund sources), or null for a new payer.
     */
    public final Object getPaymentSession() {
        return get("PAYMENT_SESSION");
    }

    public final Object remove(String key) {
        return this.values.remove(key);
    }

    public final void setTelephonyManager(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final void setInvoice(ZooZInvoice zooZInvoice) {
        this.invoice = zooZInvoice;
    }

    public final void setSubscription(ZooZSubscription subscription) {
        this.subscription = subscription;
    }

    public final void setDetails(CheckoutDetails details) {
        this.details = details;
    }

    public final void setInfo(CheckoutInfo checkoutInfo) {
        this.info = checkoutInfo;
    }

    public final void setRequest(PaymentRequest paymentRequest) {
        this.request = paymentRequest;
    }

    public final void setSettings(CheckoutSettings checkoutSettings) {
        this.settings = checkoutSettings;
    }

    public final void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public final void setItems(List list) {
        this.items = list;
    }

    public final List getItems() {
        return this.items;
    }

    public final boolean isAllowed(PaymentMethod paymentMethod) {
        // False with no request or no allowed-method list. Otherwise true only when the list
        // contains the method.
        return (this.request == null || this.request.getAllowedMethods() == null || !this.request.getAllowedMethods().contains(paymentMethod)) ? false : true;
    }

    public final void finish(PaymentResult paymentResult) {
        Intent intent = new Intent();
        // Precondition: a FundSource must be stored under SELECTED_FUND_SOURCE, or the next line
        // throws NullPointerException.
        FundSource fundSource = (FundSource) get("SELECTED_FUND_SOURCE");
        String type = fundSource.getType().name();
        intent.putExtra("com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE", type);
        String lastFourDigits = fundSource.getLastFourDigits();
        // Only card payments report their last four digits. Any other fund source repeats its type
        // name in this extra.
        intent.putExtra("com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS", !(fundSource instanceof CardPayment) ? type : lastFourDigits);
        ZooZSubscription subscription = getInstance().getSubscription();
        // The three outcomes are exclusive. An authorisation adds no result extras, a subscription
        // adds only the subscription, and only a plain payment adds status and ids.
        if (getInstance().getBoolean("IS_AUTHORIZE")) {
            Log.i(TAG, "Successfully completed authorisation of " + type);
        } else if (subscription != null) {
            intent.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION", subscription);
            Log.i(TAG, "Successfully registered subscription [" + subscription.getSubscriptionId() + "] with fund source " + type);
        } else {
            if (paymentResult != null) {
                String paymentId = paymentResult.getPaymentId();
                PaymentStatus status = paymentResult.getStatus();
                if (status != null) {
                    if (status.equals(PaymentStatus.Succeed)) {
                        Log.i(TAG, "Successfully completed payment. paymentId = " + paymentId);
                    }
                    intent.putExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS", status.name());
                    // The status name is also kept in the map so code that runs after finish can
                    // read it.
                    put("PAYMENT_STATUS", status.name());
                    Log.i(TAG, "Status for action: " + status.name());
                }
                // The same payment id goes out under three keys, so a receiver reading any one of
                // them gets it.
                intent.putExtra("com.tactus.android.lib.ZOOZ_TRX_ID", paymentId);
                intent.putExtra("com.tactus.android.lib.ZOOZ_TOKEN_ID", paymentId);
                intent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID", paymentId);
                intent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID", paymentResult.getDisplayId());
            }
        }
        CheckoutActivity activity = ActivityHolder.getInstance().getCheckoutActivity();
        // Broadcasts only when a callback action was stored. The activity result is set either
        // way, and closing the activity is left to the caller.
        if (getInstance().getString("CALLBACK_ACTION") != null) {
            intent.setAction(getInstance().getString("CALLBACK_ACTION"));
            activity.sendBroadcast(intent);
        }
        activity.setResult(Activity.RESULT_OK, intent);
    }
}
