/*
 * Stand-in for the Paytm payment SDK, which no registry serves: a billing stand-in that never
 * takes money. Every transaction is answered as NOT PAID: the callback's onTransactionResponse
 * gets a Bundle whose STATUS is "TXN_FAILURE", posted to the main looper after
 * startPaymentTransaction returns, so the app treats the booking or bill as unpaid.
 *
 * Test hook: sTestAnswer. Only test code may set it (the app never does). When it is set, the
 * next transaction delivers that Bundle through onTransactionResponse instead of the unpaid
 * answer, and the field is cleared, so a paid answer never outlives the test that asked for it.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    /** Set only by tests: the answer for the next transaction, e.g. STATUS=TXN_SUCCESS. */
    public static Bundle sTestAnswer;

    private PaytmOrder mOrder;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The callers pass null as the second argument; the stand-in needs no certificate. */
    public void initialize(PaytmOrder order, Object certificate) {
        mOrder = order;
    }

    /**
     * The two flags are passed as true, true by every caller; with no payment page to show they
     * change nothing here.
     */
    public void startPaymentTransaction(Context context, boolean flag1, boolean flag2,
                                        final PaytmPaymentTransactionCallback callback) {
        Bundle answer = sTestAnswer;
        sTestAnswer = null;
        if (answer == null) {
            answer = new Bundle();
            answer.putString("STATUS", "TXN_FAILURE");
        }
        final Bundle response = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
