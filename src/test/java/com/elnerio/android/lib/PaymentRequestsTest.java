/*
 * Runs each checkout request class against the StandIn payment server, inside a CheckoutActivity
 * that Robolectric builds from an intent carrying the app key, invoice, amount and currency. The
 * tests share state through three places: the BaseRequest singleton, which holds the selected fund
 * source and the subscription; the PreferenceStore key that successful requests write; and the
 * server's approve/decline mode. The setup runs before each test and starts from the server's
 * declining mode. The teardown switches the server back to decline, so no test depends on the one
 * before it.
 */
package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.elnerio.android.lib.model.*;
import com.elnerio.android.lib.model.enums.*;
import com.elnerio.android.lib.request.*;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.PreferenceStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Issue #7: each request class of the checkout runs against the payment stand-in, grouped by
 * kind, inside a running checkout (the requests read its state and resources).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestsTest {
    /**
     * Prefix of every extra key that the checkout activity reads from its intent.
     */
    private static final String EXTRA = "com.elnerio.android.lib.";

    private CheckoutActivity checkout;
    private Date expiry;

    @Before
    public void openCheckout() {
        StandIn.start();
        ZooZInvoice invoice = new ZooZInvoice();
        invoice.setInvoiceNumber("BH777");
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.velnovan.byhours", CheckoutActivity.class.getName())
                .putExtra(EXTRA + "ZOOZ_APP_KEY", "app-key")
                .putExtra(EXTRA + "ZOOZ_INVOICE", invoice)
                .putExtra(EXTRA + "ZOOZ_AMOUNT", 89.0)
                .putExtra(EXTRA + "ZOOZ_CURRENCY_CODE", "EUR");
        // setup() takes the activity through create, start and resume, so the requests below get a
        // running checkout to read resources and state from.
        checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // An expiry one year ahead keeps the cards unexpired on whatever day the test runs.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        expiry = nextYear.getTime();
    }

    @After
    public void declineAgain() throws Exception {
        // Restores the server's declining mode for the next test; cardRequests starts by relying
        // on that mode.
        paymentMode("decline");
    }

    @Test
    public void cardRequests() throws Exception {
        NewCreditCard card = new NewCreditCard(CardType.Visa, "4111111111111111", "123", expiry, "Ana Ruiz", null, "28013", "ana@example.com");
        // In declining mode the request throws ApiException carrying the server's message instead
        // of returning a result.
        try {
            new AddUserPaymentOptionPayRequest(checkout, card, 89.0, "EUR", "trx-1").parseResponse();
            fail("the stand-in declines unless set to pay");
        } catch (ApiException e) {
            assertEquals("Payment declined", e.getMessage());
        }
        assertNull(symmetricKey());

        paymentMode("approve");
        // Adding a payment option without paying returns null on success; only the paying variants
        // return a PaymentResult.
        assertNull(new AddUserPaymentOptionRequest(checkout, card, "EUR").parseResponse());
        assertNotNull("the new payer's key is kept", symmetricKey());
        assertSucceeded(new AddUserPaymentOptionPayRequest(checkout, card, 89.0, "EUR", "trx-2").parseResponse());
        assertNull(new PaymentOptionAdd(checkout, card, "EUR").submitPaymentOption());
        assertSucceeded(new PaymentOptionPayment(checkout, card, 89.0, "EUR", "trx-3").processPaymentResponse());

        CreditCard saved = new CreditCard(1, CardType.Visa, "4111111111111111", "123", expiry, "Ana Ruiz", null, null, null);
        saved.setFundSourceId(42);
        BaseRequest.getInstance().put("SELECTED_FUND_SOURCE", saved);
        assertSucceeded(new DoPayRequest(checkout, "1234", 89.0, "EUR", saved, "trx-4").parseResponse());
        assertEquals(FundSourceStatus.APPROVED, saved.getStatus());
        assertNull(new DeleteFundSourceRequest(checkout, 42).execute());
    }

    @Test
    public void subscriptionRequests() throws Exception {
        CreditCard card = new NewCreditCard(CardType.MasterCard, "5555555555554444", "321", expiry, "Ana Ruiz", null, "28013", "ana@example.com");
        ZooZSubscription subscription = new ZooZSubscription(1, ZooZSubscription.PeriodUnit.Month, 12);
        // The subscription requests write their id into this shared object, so it is read back
        // from the object rather than from the request's return value.
        BaseRequest.getInstance().setSubscription(subscription);
        paymentMode("approve");

        assertNull(new UserCreditCardSubscription(checkout, card, 9.99, "EUR", "trx-1").processSubscriptionResponse());
        String first = subscription.getSubscriptionId();
        assertTrue(first, first.startsWith("SUB-"));
        assertNotNull(symmetricKey());
        assertNull(new CreditCardSubscription(checkout, 9.99, "EUR", "trx-2", card).processSubscriptionResponse());
        // Each subscription request replaces the id in the same object, so the two ids are
        // compared across the two calls.
        assertTrue("a second subscription gets its own id", !first.equals(subscription.getSubscriptionId()));
        assertEquals(Boolean.TRUE, new CheckSubscriptionRequest(checkout).execute());
        assertEquals(Boolean.TRUE, new CancelSubscriptionRequest(checkout).execute());
    }

    @Test
    public void pinRequests() throws Exception {
        assertNull(new PinCodeUpload(checkout, "2468").execute());
        // PIN requests run while the server is still declining, as this test never calls
        // paymentMode, and a matching PIN still returns TRUE.
        assertEquals(Boolean.TRUE, new CheckPinCodeRequest(checkout, "2468").submit());
        try {
            new CheckPinCodeRequest(checkout, "1357").submit();
            fail("a wrong PIN is refused");
        } catch (ApiException e) {
            assertEquals("Wrong PIN code", e.getMessage());
        }
    }

    @Test
    public void eWalletRequests() throws Exception {
        paymentMode("approve");
        QiwiFundSource qiwi = new QiwiFundSource();
        BaseRequest.getInstance().put("SELECTED_FUND_SOURCE", qiwi);
        // Opening an e-wallet payment leaves it Pending, marks the selected fund source APPROVED
        // and gives it a positive id.
        PaymentResult opened = new EWalletOpenPayment(checkout, FundSourceType.Qiwi).processPaymentResponse();
        assertTrue(opened instanceof QiwiPayment);
        assertEquals(PaymentStatus.Pending, opened.getStatus());
        assertEquals(FundSourceStatus.APPROVED, qiwi.getStatus());
        assertTrue(qiwi.getFundSourceId() > 0);
        assertNotNull(symmetricKey());

        DwollaFundSource dwolla = new DwollaFundSource();
        BaseRequest.getInstance().put("SELECTED_FUND_SOURCE", dwolla);
        // Replacing SELECTED_FUND_SOURCE points the next e-wallet request at the second wallet.
        PaymentResult paid = new EWalletPayment(checkout, FundSourceType.Dwolla).processPaymentResponse();
        assertTrue(paid instanceof DwollaPayment);
        assertTrue(paid.getPaymentId().startsWith("PAY-"));
        assertEquals(FundSourceStatus.APPROVED, dwolla.getStatus());

        assertEquals(PaymentStatus.Succeed, new EWalletPaymentStatusRequest(checkout, "trx-1").parseResponse().getStatus());
    }

    @Test
    public void payPalKlarnaAndCarrierRequests() throws Exception {
        paymentMode("approve");
        PayPalFundSource payPal = new PayPalFundSource();
        BaseRequest.getInstance().put("SELECTED_FUND_SOURCE", payPal);
        String preapproval = new PayPalAddUserRequest(checkout).parseResponse();
        assertTrue(preapproval, preapproval.startsWith("PA-"));
        // The preapproval key is "PA-" followed by the fund source id the request just assigned; a
        // fund source id of 7, for example, gives "PA-7".
        assertEquals("PA-" + payPal.getFundSourceId(), preapproval);
        assertEquals(FundSourceStatus.APPROVED, payPal.getStatus());
        assertNotNull(symmetricKey());
        assertTrue(new PayPalPayment(checkout).processPayPalResponse().startsWith("PA-"));
        // Approves by the id that the add request above assigned.
        assertNull(new ApprovePayPalRequest(checkout, payPal.getFundSourceId()).submit());

        BaseRequest.getInstance().put("SELECTED_FUND_SOURCE", new KlarnaFundSource("19800101-1234"));
        assertSucceeded(new KlarnaPayRequest(checkout, "app-key", 50.0, "SEK", "trx-1").parseResponse());
        assertSucceeded(new KlarnaPayment(checkout, "app-key", 50.0, "SEK", "trx-2").processKlarnaResponse());

        assertSucceeded(new CarrierPaymentStatusRequest(checkout, "trx-3").parseResponse());
    }

    /**
     * A successful result has status Succeed and a "PAY-" id, and its display id is the same text
     * with "TOK-". For example, "PAY-15" must show as "TOK-15". replace swaps every occurrence, so
     * the check assumes "PAY-" appears only as the prefix.
     */
    private static void assertSucceeded(PaymentResult result) {
        assertEquals(PaymentStatus.Succeed, result.getStatus());
        assertTrue(result.getPaymentId(), result.getPaymentId().startsWith("PAY-"));
        assertEquals(result.getPaymentId().replace("PAY-", "TOK-"), result.getDisplayId());
    }

    private String symmetricKey() {
        // Reads the key from the library's preferences file in the checkout's context; null means
        // no request has stored one yet.
        return PreferenceStore.get(checkout, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
    }

    /** Sets the payment stand-in to approve or decline (its control call); the app's TPV test uses it too. */
    public static void paymentMode(String mode) throws Exception {
        // This control call sets the mode for every request the server answers afterwards, until
        // the next call.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://payments.checkout.example/standin/mode").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Closing the body stream before getResponseCode lets the request complete so the status
        // can be read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(mode.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
